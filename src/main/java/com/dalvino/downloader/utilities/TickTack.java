/*
 * One shared timer for the whole process; the first call always passes because lastStamp starts at
 * 0.
 */
package com.dalvino.downloader.utilities;

/**
 * Throttles progress notices to one per interval.
 */
public class TickTack {
    private static final long INTERVAL_MILLIS = 500;
    private static final TickTack instance = new TickTack();
    private long lastStamp;

    public static TickTack getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads cannot both pass in one interval. Example: calls at t, t+300 and
     * t+500 answer true, false, true.
     */
    public synchronized boolean needToNotify() {
        long now = System.currentTimeMillis();
        if (now - lastStamp >= INTERVAL_MILLIS) {
            lastStamp = now;
            return true;
        }
        return false;
    }
}
