/*
 * Immutable history entry that reports its network as the title, its time as the timestamp and its
 * result code as the state.
 */
package com.valvovo.session;

/**
 * A stored sign-in result. result: 1 success, 0 failure, -1 unknown.
 */
public class LoginAttempt implements TimelineItem {

    private final String network;
    private final String time;
    private final int result;

    /**
     * Takes time before network, the reverse of the field order.
     */
    public LoginAttempt(String time, String network, int result) {
        this.network = network;
        this.time = time;
        this.result = result;
    }

    @Override
    public String getTitle() {
        return network;
    }

    @Override
    public String getTimestamp() {
        return time;
    }

    @Override
    public int getState() {
        return result;
    }
}
