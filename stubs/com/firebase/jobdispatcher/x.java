// Stand-in for Firebase JobDispatcher's Trigger (shrunk x): a(start, end) is an execution window in seconds.
package com.firebase.jobdispatcher;

public class x {
    final int windowStart;
    final int windowEnd;

    private x(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static x a(int windowStart, int windowEnd) {
        return new x(windowStart, windowEnd);
    }
}
