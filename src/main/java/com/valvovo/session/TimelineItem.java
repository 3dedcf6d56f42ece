/*
 * Common read-only view of history entries, such as LoginAttempt.
 */
package com.valvovo.session;

/**
 * One entry of the history timeline. getTimestamp is epoch milliseconds as a string.
 */
public interface TimelineItem {

    String getTitle();

    String getTimestamp();

    int getState();
}
