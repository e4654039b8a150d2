/*
 * Stores an idle time of 5000 ms, launches the home screen, and waits for ScreensaverActivity to
 * reach the top and put an image into back_img, using Robolectric's native graphics mode. A single
 * key press must then bring back IndexActivity and move ScreensaverService.lastActiveTime forward.
 */
package com.dalrovo.launcher.screensaver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Tv;

/** With no key pressed for the stored time, the slideshow opens; a key ends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensaverIdleTest {

    @Test
    public void idleHomeScreenOpensTheSlideshowAndAKeyEndsIt() throws Exception {
        // Written before the Tv is created and launched, so the value is already stored when the
        // launcher starts.
        SpUtil.putLong(SpUtil.SpName.DATA, "screensaver_time", 5000);
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        // Up to 60 polls of 0.25 s allow about 15 seconds, three times the stored idle time.
        for (int i = 0; i < 60 && !(tv.top() instanceof ScreensaverActivity); i++) {
            tv.waitSeconds(0.25);
        }
        assertTrue(tv.top() instanceof ScreensaverActivity);
        ImageView image = tv.top().findViewById(R.id.back_img);
        // The image loads after the activity opens, so this waits up to another 10 seconds for a
        // drawable.
        for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
            tv.waitSeconds(0.25);
        }
        assertNotNull(image.getDrawable());
        // Taken just before the key press, so a later value proves the press was recorded as
        // activity.
        long before = ScreensaverService.lastActiveTime();
        tv.press("DPAD_DOWN");
        assertTrue(tv.top() instanceof IndexActivity);
        assertTrue(ScreensaverService.lastActiveTime() > before);
    }
}
