/*
 * Chooses how long to wait before the next retry, based on a portal status and a ping status.
 */
package com.valvovo.util;

import com.crashlytics.android.Crashlytics;

public class RetryDelays {

    private static long SHORT_DELAY_MS = 2000;
    private static long MEDIUM_DELAY_MS = 4000;
    private static long LONG_DELAY_MS = 8000;
    private static long MAX_DELAY_MS = 12000;
    private static long overrideDelay = -1;

    public static void setOverrideDelay(long overrideDelay) {
        RetryDelays.overrideDelay = overrideDelay;
    }

    /**
     * portalStatus 0 always wins, with 12000 ms. Otherwise ping 0 gives 2000, -1 gives 4000 and 1
     * gives 8000, matching NetworkUtil.pingGoogle's codes.
     */
    public static long getRetryDelay(int pingStatus, int portalStatus){

        if(portalStatus == 0){
            return MAX_DELAY_MS;
        }else{
            if(pingStatus == 0) { //portal
                return SHORT_DELAY_MS;

            }else if(pingStatus == 1){//online
                return LONG_DELAY_MS;

            }else if(pingStatus == -1){//no answer
                return MEDIUM_DELAY_MS;
            }
            else{// unexpected ping status
                // Any other ping value is reported to Crashlytics as a non-fatal exception and
                // falls back to the shortest delay.
                Crashlytics.logException(new RuntimeException("..."));
                return SHORT_DELAY_MS;
            }
        }

    }
}
