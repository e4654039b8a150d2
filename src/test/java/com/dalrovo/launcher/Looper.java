/*
 * Test helper for waiting on results that arrive asynchronously; idleUntil is its only entry
 * point.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds: answers from the stand-in arrive on other
 * threads and are posted to it.
 */
public final class Looper {

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The 20-second deadline is wall-clock time. Each pass idles the main looper before
        // checking, so callbacks already posted run first, and a condition that throws ends the
        // wait with that exception.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The 20 ms sleep gives other threads time to post their work before the next pass.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
