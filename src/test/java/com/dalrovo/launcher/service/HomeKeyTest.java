/*
 * Makes another package the default home and checks when the launcher shows HomeDialog over it. It
 * must not appear for a close-system-dialogs broadcast with reason recentapps. It must appear for
 * HOME pressed from another app, listing 纵掌桌面, 系统桌面 and 不再提醒. Once 不再提醒 is chosen it must not
 * appear again. The second test checks that two HOME presses leave only one HomeDialog showing.
 */
package com.dalrovo.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrovo.launcher.ui.HomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Tv;

/** With another launcher made the default, HOME offers the launchers. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyTest {

    @Test
    public void homeOffersTheLaunchersAndRemembersDontRemind() throws Exception {
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        tv.setDefaultHome("com.tv.stocklauncher");
        // a long press (the recent apps key) is not the Home key
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Lets the broadcast be delivered before checking that no dialog was shown.
        tv.settle();
        assertNull(tv.dialog());
        // HOME from another app shows the default home app, with the launcher's prompt over it
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        // The grid tile opened a separate app, so HOME is pressed from outside the launcher.
        assertEquals("com.moretv.android", tv.foreignApp);
        tv.press("HOME");
        assertEquals("com.tv.stocklauncher", tv.foreignApp);
        assertTrue(tv.dialog() instanceof HomeDialog);
        // Reads the dialog's own window, which describe() of the top activity would not include.
        String shown = tv.describe(tv.dialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("纵掌桌面") && shown.contains("系统桌面") && shown.contains("不再提醒"));

        tv.press("DPAD_DOWN");
        // One row down and OK picks 不再提醒. home_buzaitixing defaults to true, so false proves it
        // was stored.
        tv.press("DPAD_CENTER");
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("general_file", 0).getBoolean("home_buzaitixing", true));
        tv.press("DPAD_UP");
        // UP and OK pick the row above, which leaves the stock launcher in front.
        tv.press("DPAD_CENTER");
        assertEquals("com.tv.stocklauncher", tv.foreignApp);
        tv.waitSeconds(1.5);
        // 1.5 s later the dialog has closed by itself.
        assertNull(tv.dialog());

        tv.press("BACK");
        tv.press("HOME");
        // After 不再提醒, HOME from another app brings no prompt.
        assertNull(tv.dialog());
    }

    @Test
    public void homePressedAgainKeepsOnePrompt() throws Exception {
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        tv.setDefaultHome("com.tv.stocklauncher");
        tv.press("HOME");
        tv.press("HOME");
        // ShadowDialog keeps every dialog ever shown, so only HomeDialogs still showing are
        // counted.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HomeDialog && d.isShowing()).count());
    }
}
