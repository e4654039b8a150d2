/*
 * Each test begins after a launch that crashed with a known message and was then closed, so the
 * crash is recorded before the test launches again. A StandInServer reading the "stubs" directory
 * keeps what reaches it, which lets a test inspect the CrashLog record and the uploaded file. info
 * reads the status text that the splash shows in txtInfo.
 */
package com.dalrovo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.Looper;
import com.dalrovo.launcher.R;
import com.dalrovo.log.capture.LogFileStorage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;
import standin.Tv;

/** A crash is kept, and the next start reports it before the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private StandInServer server;
    private final Tv tv = new Tv();

    @Before
    public void crashOnce() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.installApps();
        tv.launch();
        tv.crash(new IllegalStateException("boom on the main thread"));
        tv.close();
    }

    @After
    public void stopStandIn() throws Exception {
        tv.close();
        server.stop();
    }

    private String info() {
        return ((TextView) tv.top().findViewById(R.id.txtInfo)).getText().toString();
    }

    @Test
    public void nextStartUploadsTheReportThenGoesHome() throws Exception {
        tv.launch();
        assertTrue(tv.top() instanceof SplashActivity);
        // The status text is polled through idleUntil because the upload result arrives from
        // another thread.
        Looper.idleUntil(() -> info().startsWith("异常退出错误信息已反馈"));
        JsonObject record = server.records("CrashLog").get(0);
        JsonObject details = record.getAsJsonObject("details");
        // details is a File reference, and its filename names uploaded content that must contain
        // the crash message.
        assertEquals("File", details.get("__type").getAsString());
        assertTrue(server.uploadedFile(details.get("filename").getAsString()).contains("boom on the main thread"));
        // After a successful upload, no log file is left waiting for upload.
        assertNull(LogFileStorage.getInstance(RuntimeEnvironment.getApplication()).getUploadLogFile());
        tv.press("DPAD_CENTER");
        assertTrue(tv.top() instanceof IndexActivity);
    }

    @Test
    public void refusedUploadShowsTheFailureAndStays() throws Exception {
        // With keys the server does not accept, the upload is refused: no CrashLog record is
        // stored, and txtDetail must show the crash.
        server.setBmobKeys("another-app", "another-key");
        tv.launch();
        Looper.idleUntil(() -> info().startsWith("1. 搜集错误信息失败"));
        String detail = ((TextView) tv.top().findViewById(R.id.txtDetail)).getText().toString();
        assertTrue(detail.contains("boom on the main thread"));
        assertEquals(0, server.records("CrashLog").size());
        tv.press("DPAD_CENTER");
        // Unlike the successful case, CENTER here keeps the splash on top instead of moving on to
        // the home screen.
        assertTrue(tv.top() instanceof SplashActivity);
    }
}
