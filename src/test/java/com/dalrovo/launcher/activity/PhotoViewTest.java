/*
 * Opens PhotoViewActivity with image paths in the "datas" extra and a starting "position", then
 * reads the page counter it shows. The counter is 1-based, so position 1 of three shows 2/3. An
 * empty list must produce a toast and leave no activity on top.
 */
package com.dalrovo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Tv;

/** The photo viewer pages through the images it is given. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private final Tv tv = new Tv();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void closeTv() {
        tv.close();
    }

    private void open(ArrayList<String> images, int position) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an activity.
        app.startActivity(new Intent(app, PhotoViewActivity.class).putStringArrayListExtra("datas", images)
                .putExtra("position", position).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.settle();
    }

    @Test
    public void leftAndRightMoveBetweenTheImages() throws Exception {
        open(new ArrayList<>(Arrays.asList("stubs/data/files/posters/tv1.png", "stubs/data/files/posters/tv2.png",
                "stubs/data/files/posters/tv3.png")), 1);
        // The whole description is the failure message, so a wrong counter prints the full screen.
        assertTrue(tv.describe(), tv.describe().contains("texts: [2/3]"));
        tv.press("DPAD_RIGHT");
        // From 2/3, one RIGHT gives 3/3 and two LEFTs give 1/3, so each press moves by exactly one
        // image.
        assertTrue(tv.describe().contains("texts: [3/3]"));
        tv.press("DPAD_LEFT");
        tv.press("DPAD_LEFT");
        assertTrue(tv.describe().contains("texts: [1/3]"));
    }

    @Test
    public void noImagesTellsSoAndCloses() {
        open(new ArrayList<String>(), 0);
        assertEquals("未查找到图片", ShadowToast.getTextOfLatestToast());
        // getTextOfLatestToast reads the last toast shown; a null top means the activity finished
        // instead of staying empty.
        assertNull(tv.top());
    }
}
