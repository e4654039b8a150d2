/*
 * Removes the player package, launches against a StandInServer that proxies requests and serves
 * files under stubs, and opens a video so that the launcher must download the player APK and hand
 * it to the package installer with an ACTION_VIEW intent. Each entry in the server's request log
 * is a method, a host and path, and a status. The first open must GET the APK exactly once. A
 * second open must only HEAD the copy kept on disk. The second test calls
 * PackageUtil.jump2PlayerApp directly with a MessageIndex for another package.
 */
package com.dalrovo.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrovo.launcher.bean.MessageIndex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.StandInServer;
import standin.Tv;

/** A video whose player is missing downloads the player from the stand-in and installs it. */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    private StandInServer server;
    private final Tv tv = new Tv();

    @After
    public void stop() throws Exception {
        // The Tv is closed before the server it talks to is stopped.
        tv.close();
        server.stop();
    }

    private void waitForInstaller() throws Exception {
        // Polls up to 40 times at 0.25 s, about 10 seconds, for the installer to come to the
        // front.
        for (int i = 0; i < 40 && !"com.android.packageinstaller".equals(tv.foreignApp); i++) {
            tv.waitSeconds(0.25);
        }
        assertEquals("com.android.packageinstaller", tv.foreignApp);
    }

    private long apkDownloads() {
        // Only GET requests count, so the HEAD check on a kept copy does not raise this number.
        return server.requests().stream().filter(r -> r.startsWith("GET down.znds.com/apk/moretv.apk")).count();
    }

    @Test
    public void missingPlayerIsDownloadedAndInstalledAndAKeptCopyIsNotFetchedAgain() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.installApps();
        tv.uninstall("com.moretv.android");
        tv.launch();
        // Two seconds let the home screen load before focus moves up to the video.
        tv.waitSeconds(2);
        tv.press("DPAD_UP");
        tv.press("DPAD_CENTER");
        waitForInstaller();
        Intent install = tv.foreignIntent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must be exactly as long as the file served from stubs.
        assertEquals(new File("stubs/data/files/apk/moretv.apk").length(), apk.length());
        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.contains("POST api.znds.com/openapi/view.php 200"));
        assertEquals(1, apkDownloads());
        // No overlay may remain once the installer is showing.
        assertTrue(tv.overlays().isEmpty());

        tv.press("BACK");
        // BACK leaves the installer and OK opens the same video again.
        tv.press("DPAD_CENTER");
        waitForInstaller();
        assertTrue(server.requests().contains("HEAD down.znds.com/apk/moretv.apk 200"));
        // The request count stays at 1, so the kept APK was checked but not downloaded again.
        assertEquals(server.requests().toString(), 1, apkDownloads());
    }

    @Test
    public void aMissingTvfanPlayerIsDownloadedToo() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.installApps();
        tv.launch();
        MessageIndex entry = new MessageIndex();
        entry.packname = "tvfan.tv";
        // url and downurl are set by hand here, without going through the home screen.
        entry.url = "1001";
        entry.downurl = "http://down.znds.com/apk/moretv.apk";
        PackageUtil.jump2PlayerApp(tv.top(), entry);
        waitForInstaller();
    }
}
