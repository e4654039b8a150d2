/*
 * Runs the launcher against a StandInServer that serves files under stubs and proxies the app's
 * requests, and follows the screensaver service's current image folder, which it records as
 * "version" in the screen_saver_service preferences. Each test launches, waits for the folder
 * name, and checks its file count under SDUtil's online directory. Adding a newer record and
 * relaunching must switch to that record's folder and delete the old one. Setting other keys on
 * the server must then leave the current folder unchanged.
 */
package com.dalrovo.launcher.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.util.SDUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;
import standin.Tv;

/** The service takes the newest active ScreenSaver record's images as the current folder. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensaverTest {
    /**
     * Created inside the test, so stopStandIn relies on the test having set it.
     */
    private StandInServer server;
    private final Tv tv = new Tv();

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    private String current() {
        // Returns an empty string until the service has recorded a folder.
        return RuntimeEnvironment.getApplication().getSharedPreferences("screen_saver_service", 0).getString("version", "");
    }

    private void waitForFolder(String name) throws Exception {
        // Polls up to 60 times at 0.25 s, about 15 seconds, and stops as soon as the name matches.
        for (int i = 0; i < 60 && !current().equals(name); i++) {
            tv.waitSeconds(0.25);
        }
        // The server's request log is the failure message, so a timeout shows what the app asked
        // for.
        assertEquals(server.requests().toString(), name, current());
    }

    @Test
    public void aNewRecordsImagesBecomeTheCurrentFolderAndOldOnesGo() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.launch();
        waitForFolder("a1b2c3d4e5");
        File root = new File(SDUtil.getPingbaoOnlineDir());
        assertEquals(2, new File(root, "a1b2c3d4e5").list().length);
        // The 00000000 folder must still have files next to the record's folder.
        assertTrue(new File(root, "00000000").list().length > 0);

        // This record has a single picture, so its folder must end up with exactly one file.
        JsonObject newer = JsonParser.parseString("{\"objectId\":\"f6g7h8i9j0\",\"active\":true,"
                + "\"pic1\":{\"url\":\"http://bmob-cdn.bmob.cn/screensaver/sea.png\"}}").getAsJsonObject();
        server.records("ScreenSaver").add(newer);
        // Closing and launching again restarts the launcher so that it fetches the records again.
        tv.close();
        tv.launch();
        waitForFolder("f6g7h8i9j0");
        assertEquals(1, new File(root, "f6g7h8i9j0").list().length);
        assertFalse(new File(root, "a1b2c3d4e5").exists());

        server.setBmobKeys("another-app", "another-key");
        tv.close();
        tv.launch();
        // There is no new name to wait for, so a fixed two seconds passes before checking that the
        // folder did not change.
        tv.waitSeconds(2);
        assertEquals("f6g7h8i9j0", current());
    }
}
