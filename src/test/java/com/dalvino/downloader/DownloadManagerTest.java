package com.dalvino.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrovo.launcher.Looper;
import com.dalvino.downloader.db.DBController;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalvino.downloader.notify.DataWatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** A paused download resumes from the length it stored. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private StandInServer server;

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    @Test
    public void resumeContinuesFromTheStoredLength() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://down.znds.com/apk/kuaisou.apk";
        byte[] whole = Files.readAllBytes(new File("stubs/data/files/apk/kuaisou.apk").toPath());

        DownloadEntry entry = new DownloadEntry("kuaisou", url, "快搜", "", "com.tv.kuaisou", url, url);
        File file = DownloadConfig.getConfig().getDownloadFile(url, app);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, 10000);
        }
        entry.currentLength = 10000;
        entry.totalLength = whole.length;
        entry.status = DownloadStatus.paused;
        DBController.getInstance(app).newOrUpdate(entry);

        final List<DownloadStatus> states = new ArrayList<>();
        DownloadManager.getInstance(app).addObserver(new DataWatcher() {
            @Override
            public void notifyUpdate(DownloadEntry update) {
                states.add(update.status);
            }
        });
        DownloadManager.getInstance(app).resume(entry);
        Looper.idleUntil(() -> states.contains(DownloadStatus.completed));
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        assertTrue(server.requests().toString(), server.requests().contains("GET down.znds.com/apk/kuaisou.apk 206 bytes=10000-"));
        assertTrue(states.toString(), states.get(0) == DownloadStatus.connecting);
    }

    @Test
    public void anEntryIsFoundByItsPackagePastOneWithNone() throws Exception {
        server = new StandInServer(new File("stubs"));
        DBController db = DBController.getInstance(RuntimeEnvironment.getApplication());
        db.newOrUpdate(new DownloadEntry("wallpaper", "http://img.moretv.com.cn/movie1.png", "壁纸", "", null, null, null));
        db.newOrUpdate(new DownloadEntry("filemanager", "http://down.znds.com/apk/filemanager.apk", "文件管理", "", "com.tv.filemanager", null, null));
        assertEquals("filemanager", db.findbyp("com.tv.filemanager").id);
    }
}
