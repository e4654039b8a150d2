/*
 * Exercises parts outside the launcher's normal flow: two push dialogs, a wallpaper download, a
 * folder copy, the download button's three outcomes, the update-list query and the
 * uncaught-exception log. A StandInServer reading the "stubs" directory is started, and useAsProxy
 * is called on it before the apps are installed and the home activity is launched. home is that
 * launched activity, used as the context for the dialogs and download calls. Both the Tv and the
 * server are shut down after each test.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrovo.launcher.bean.AppInfo;
import com.dalrovo.launcher.dialog.MessagePushDialog;
import com.dalrovo.launcher.dialog.MessagePushInstallDialog;
import com.dalrovo.launcher.query.Query;
import com.dalrovo.launcher.util.DownloadAppNewStatusUtils;
import com.dalrovo.launcher.util.ExceptionLog;
import com.dalrovo.launcher.util.SaveWallperUtil;
import com.dalrovo.launcher.util.StorageUtil;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.db.DBController;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import standin.StandInServer;
import standin.Tv;

/** The parts that nothing in the app calls yet, working when called. */
@RunWith(RobolectricTestRunner.class)
public class UnusedPartsTest {
    private StandInServer server;
    private final Tv tv = new Tv();
    private Activity home;

    @Before
    public void launch() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.installApps();
        home = tv.launch();
    }

    @After
    public void stop() throws Exception {
        tv.close();
        server.stop();
    }

    @Test
    public void pushDialogsShowTheirTextAndCallTheirListeners() throws Exception {
        final List<String> clicks = new ArrayList<>();
        // Only a negative listener is set, so the single button carries 知道了 and the centre press
        // must reach it.
        new MessagePushDialog(home).setTitle("新消息").setMessage("片单已更新")
                .setNegativeListner(v -> clicks.add("close"), "知道了").show();
        tv.settle();
        // The expected string lists the title, the message and the button label in that order, and
        // nothing else.
        assertEquals("[新消息, 片单已更新, 知道了]", tv.describe(tv.dialog().getWindow().getDecorView()));
        tv.press("DPAD_CENTER");
        // clicks is one log shared by both dialogs, so the later check compares its whole history,
        // not just the newest click.
        assertEquals("[close]", clicks.toString());

        new MessagePushInstallDialog(home).setTitle("插件").setMessage("需要安装电视猫")
                .setPositionListner(v -> clicks.add("install"), "安装")
                .setNegativeListner(v -> clicks.add("cancel"), "取消").show();
        tv.settle();
        String shown = tv.describe(tv.dialog().getWindow().getDecorView());
        // The whole description is the failure message, so a mismatch prints what the dialog
        // actually showed.
        assertTrue(shown, shown.contains("插件") && shown.contains("需要安装电视猫") && shown.contains("安装"));
        tv.press("DPAD_CENTER");
        // The centre press must land on the positive button, so "install" follows "close" and
        // "cancel" never appears.
        assertEquals("[close, install]", clicks.toString());
    }

    @Test
    public void wallpaperIsDownloadedAndReadBack() throws Exception {
        // A one-element array lets the anonymous callback hand a result to the test thread. null
        // means no answer yet, a path means success, and an error is stored with an "error "
        // prefix.
        final String[] saved = new String[1];
        SaveWallperUtil.ProgressCallback callback = new SaveWallperUtil.ProgressCallback() {
            @Override
            public void onDownloadError(String error) {
                saved[0] = "error " + error;
            }

            @Override
            public void onDownloadFinish(String fileAbsolutePath) {
                saved[0] = fileAbsolutePath;
            }

            @Override
            protected void onProgressChanged(float percent, long length) {
            }
        };
        SaveWallperUtil.saveWallerReturnPath("http://img.moretv.com.cn/movie1.png", callback);
        Looper.idleUntil(() -> saved[0] != null);
        File wallpaper = SaveWallperUtil.getWaller();
        // The path reported to onDownloadFinish must be the same file that getWaller returns
        // afterwards.
        assertEquals(wallpaper.getAbsolutePath(), saved[0]);
        // The saved bytes must equal stubs/data/files/posters/movie1.png exactly, and
        // getWallperName must report movie1.png, the last segment of the URL.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/posters/movie1.png").toPath()),
                Files.readAllBytes(wallpaper.toPath()));
        assertEquals("movie1.png", SaveWallperUtil.getWallperName().fileName);
        // an image the server does not have is a failed download
        saved[0] = null;
        SaveWallperUtil.saveWallerReturnPath("http://img.moretv.com.cn/none.png", callback);
        Looper.idleUntil(() -> saved[0] != null);
        assertTrue(saved[0], saved[0].startsWith("error"));
    }

    @Test
    public void aFolderIsCopiedWithItsFiles() throws Exception {
        File source = Files.createTempDirectory("source").toFile();
        // 甲 is written and read back as UTF-8, so any change to the bytes during the copy shows up
        // as a different string.
        Files.write(new File(source, "a.txt").toPath(), "甲".getBytes("UTF-8"));
        // The copy goes next to the source, under the source's name plus "-copy".
        File copy = new File(source.getParentFile(), source.getName() + "-copy");
        // The third argument is null here, and the copy must still succeed.
        StorageUtil.copyFile(source, copy, null);
        assertEquals("甲", new String(Files.readAllBytes(new File(copy, "a.txt").toPath()), "UTF-8"));
    }

    @Test
    public void downloadButtonStartsRunsOrInstalls() throws Exception {
        // actions records each callback in order, and each wait below expects the list to have
        // grown by exactly one.
        final List<DownloadAppNewStatusUtils.IDownloadButtonClickCallback.EnumDownloadButtonClickedAction> actions = new ArrayList<>();
        String url = "http://down.znds.com/apk/kuaisou.apk";
        DownloadEntry kuaisou = new DownloadEntry("kuaisou", url, "快搜", "", "com.tv.kuaisou", url, url);
        // For a new entry, with false as the last argument, the call must answer doStart.
        DownloadAppNewStatusUtils.getInstance().doDownloadButtonOnClick(home, kuaisou, actions::add, false);
        Looper.idleUntil(() -> actions.size() == 1);
        assertEquals(DownloadAppNewStatusUtils.IDownloadButtonClickCallback.EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doStart, actions.get(0));

        tv.waitSeconds(1.2);
        DownloadEntry qqMusic = new DownloadEntry("qqmusic", url, "QQ音乐", "", "com.tencent.music.tv", url, url);
        // This entry's package is one the tests treat as installed, so the call must answer runApp
        // and bring that app to the front.
        DownloadAppNewStatusUtils.getInstance().doDownloadButtonOnClick(home, qqMusic, actions::add, true);
        Looper.idleUntil(() -> actions.size() == 2);
        assertEquals(DownloadAppNewStatusUtils.IDownloadButtonClickCallback.EnumDownloadButtonClickedAction.Action_downloadButton_onclick_runApp, actions.get(1));
        tv.settle();
        assertEquals("com.tencent.music.tv", tv.foreignApp);

        tv.press("BACK");
        // The APK is copied to the path DownloadConfig gives for the URL. The entry is then saved
        // as completed with that file's length, so the next click finds a finished download and
        // must answer doInstall.
        File apk = DownloadConfig.getConfig().getDownloadFile(url, home);
        Files.copy(new File("stubs/data/files/apk/kuaisou.apk").toPath(), apk.toPath());
        kuaisou.status = DownloadStatus.completed;
        kuaisou.totalLength = (int) apk.length();
        DBController.getInstance(home).newOrUpdate(kuaisou);
        tv.waitSeconds(0.5);
        DownloadAppNewStatusUtils.getInstance().doDownloadButtonOnClick(home, kuaisou, actions::add, true);
        Looper.idleUntil(() -> actions.size() == 3);
        assertEquals(DownloadAppNewStatusUtils.IDownloadButtonClickCallback.EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doInstall, actions.get(2));
        // Polls up to 20 times at 0.25 s, about five seconds, until some foreign app is on top,
        // which must then be the package installer.
        for (int i = 0; i < 20 && tv.foreignApp == null; i++) {
            tv.waitSeconds(0.25);
        }
        assertEquals("com.android.packageinstaller", tv.foreignApp);
    }

    @Test
    public void updateListHasTheCatalogsVersionsOfTheKnownPackages() throws Exception {
        final List<List<AppInfo>> answers = new ArrayList<>();
        // Asks about three packages; the answer must hold two entries in the order asked, leaving
        // out com.unknown.app.
        Query.queryUpdateAppList(this, "com.moretv.android,com.unknown.app,com.tv.kuaisou", new ResultCallback<List<AppInfo>>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onSuccess(List<AppInfo> response) {
                answers.add(response);
            }

            @Override
            public void onError(Call call, Exception exception) {
            }
        });
        // onError is empty, so a failed query shows up only as the idleUntil timeout.
        Looper.idleUntil(() -> !answers.isEmpty());
        List<AppInfo> apps = answers.get(0);
        assertEquals(2, apps.size());
        assertEquals("com.moretv.android", apps.get(0).baoming);
        assertEquals("32", apps.get(0).appcode);
        assertEquals("com.tv.kuaisou", apps.get(1).baoming);
    }

    @Test
    public void exceptionLogKeepsAnUncaughtExceptionInAFile() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op default is set before registering, and the earlier default is restored straight
        // after the single call. This ordering keeps the handler change from outlasting the call,
        // even if an assertion below fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        ExceptionLog.registerUncaughtExceptionHandler();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("logged"));
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Only the first file in ExceptionLog.ROOT is read, so the check expects the new log to be
        // the one listed first.
        File[] logs = ExceptionLog.ROOT.listFiles();
        assertNotNull(logs);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("java.lang.IllegalStateException: logged"));
    }
}
