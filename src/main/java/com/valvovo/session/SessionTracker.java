/*
 * Holds per-session counters and flags in memory, plus one persisted value: the start time of the
 * first session ever checked. isFirstSession writes that value on its first call and compares
 * against it on every later call. Nothing else survives the object.
 */
package com.valvovo.session;

import android.content.Context;

import com.valvovo.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * State of one wifi session of the sign-in service: the notice ids already shown, the failed
 * sign-ins, the sign-ins that got no answer and whether the portal prompt ran.
 */
public class SessionTracker {

    private final Context context;
    private final long startTime;
    /**
     * A HashSet, so adding an id twice keeps one entry and hasSeenId stays true.
     */
    private final Set<Integer> seenIds = new HashSet<>();
    private int failedSignIns;
    private int unansweredSignIns;
    private boolean prompted;

    public SessionTracker(Context context, long startTime) {
        this.context = context;
        this.startTime = startTime;
    }

    public boolean hasSeenId(int id) {
        return seenIds.contains(id);
    }

    public void addSeenId(int id) {
        seenIds.add(id);
    }

    public int getFailedSignIns() {
        return failedSignIns;
    }

    public void setFailedSignIns(int failedSignIns) {
        this.failedSignIns = failedSignIns;
    }

    public int getUnansweredSignIns() {
        return unansweredSignIns;
    }

    public void setUnansweredSignIns(int unansweredSignIns) {
        this.unansweredSignIns = unansweredSignIns;
    }

    public boolean isPrompted() {
        return prompted;
    }

    public void setPrompted(boolean prompted) {
        this.prompted = prompted;
    }

    /**
     * The first session asked this since install is the first session: its start time is stored
     * then, and only the tracker with that start time answers true.
     */
    public boolean isFirstSession() {
        // Worked case: the first tracker, started at 5000, finds nothing stored, saves "5000" and
        // returns true. A later tracker started at 9000 reads "5000" and returns false, as does
        // any tracker unless it has the same start time 5000.
        String firstStart = AppUtils.loadSetting(context, "SETTING_KEY_FIRST_SESSION_START", "");
        if (firstStart.isEmpty()) {
            firstStart = String.valueOf(startTime);
            AppUtils.saveSetting(context, "SETTING_KEY_FIRST_SESSION_START", firstStart);
        }
        return firstStart.equals(String.valueOf(startTime));
    }
}
