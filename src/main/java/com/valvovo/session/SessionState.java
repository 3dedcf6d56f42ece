/*
 * Mutable bean that Gson fills from stored sign-in data and that WifiLoginController reads one
 * step at a time.
 */
package com.valvovo.session;

/**
 * One event the recording script reported from the sign-in page, replayed in order at login.
 * retries tells the report: INITIAL_VALUE for one that came with a value (held in networkName),
 * UNSET_FLAG for one without. state is the number the script reported. Serialized by Gson.
 */
public class SessionState {

    /**
     * A missing retries field in the JSON leaves the default 0, which equals INITIAL_VALUE, so
     * such an entry replays as a fill-in step.
     */
    public static final int INITIAL_VALUE = 0;
    public static final int UNSET_FLAG = -1;

    private int retries;
    private int state;
    /**
     * For INITIAL_VALUE entries this holds the reported value, not a network name;
     * WifiLoginController quotes it as the fill-in argument.
     */
    private String networkName;
    private long startTime;

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
