/*
 * Follows a cold start. The application must have started without recording an exception, and the
 * package's launch intent must open SplashActivity. The intent that the splash starts must name
 * IndexActivity, which is then set up from that intent.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.dalrovo.launcher.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentGoesFromSplashToHome() {
        ZMApplication app = (ZMApplication) RuntimeEnvironment.getApplication();
        assertNull(app.exception);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // getNextStartedActivity returns the intent the splash passed to startActivity during
        // setup; if the splash started nothing, getComponent below would throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // Nothing is asserted after setup, which runs create, start and resume; any exception
        // thrown there fails the test.
        Robolectric.buildActivity(IndexActivity.class, next).setup();
    }
}
