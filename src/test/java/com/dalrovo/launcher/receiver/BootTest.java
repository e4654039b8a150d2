/*
 * Sends BOOT_COMPLETED through the Tv without launching anything first, then checks whether the
 * home activity ended up on top.
 */
package com.dalrovo.launcher.receiver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrovo.launcher.IndexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Tv;

/** BOOT_COMPLETED starts the launcher unless the auto start is switched off. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Tv tv = new Tv();

    @After
    public void closeTv() {
        tv.close();
    }

    @Test
    public void bootStartsTheLauncher() {
        tv.broadcast(Intent.ACTION_BOOT_COMPLETED, null);
        assertTrue(tv.top() instanceof IndexActivity);
    }

    @Test
    public void bootLeavesItWhenAutoStartIsOff() {
        // Writing false to ziqidong_cc in general_file must stop the boot start. In the other test
        // the key is never written, and the launcher starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("general_file", 0).edit().putBoolean("ziqidong_cc", false).commit();
        tv.broadcast(Intent.ACTION_BOOT_COMPLETED, null);
        assertNull(tv.top());
    }
}
