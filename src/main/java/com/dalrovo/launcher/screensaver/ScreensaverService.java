/*
 * Watches for user inactivity and starts ScreensaverActivity, and keeps the screensaver image
 * folders under SDUtil.getPingbaoOnlineDir() up to date. On creation, a background task copies the
 * bundled assets into the default folder, then queries a table through BmobAdapter and downloads
 * the first result's images into a folder named after its objectId. Each start command reschedules
 * a timer that checks every 3 s how long the stored last-active time is past the idle limit. The
 * "version" preference names the folder in use, and a complete download switches it and prunes the
 * other folders. The service's own monitor serializes folder selection against that switch and the
 * pruning.
 */
package com.dalrovo.launcher.screensaver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.config.Config;
import com.dalrovo.launcher.util.OkHttpManager;
import com.dalrovo.launcher.util.SDPATH;
import com.dalrovo.launcher.util.SDUtil;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.www.BmobAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该服务启动保护屏 并更新保护屏
 */

public class ScreensaverService extends Service {
    /**
     * Extra key carrying the absolute path of the image folder that ScreensaverActivity should
     * show.
     */
    public static final String INTENT_FOLDER_KEY = "saver_folder";
    private static final String SAVER_ASSET_FOLDER = "screensaver";
    /**
     * Name of the folder that holds the bundled asset images; it is never pruned and is the
     * fallback whenever the recorded folder is missing or empty.
     */
    private static final String DEFAULT_FOLDER = "00000000";
    private static final String PRE_NAME = "screen_saver_service";
    private static final String LAST_VERSION = "version";
    private static String TAG = ScreensaverService.class.getSimpleName();
    private static String LAST_ACTIVE_TIME = "last_active_time";
    /**
     * Set on a tick where the app is in front but not yet idle long enough; a launch needs this
     * flag, so one idle period starts the screensaver at most once.
     */
    boolean pendingScreensaver = false;
    private Timer timer;
    /**
     * Folder handed to the last launched screensaver; pruning skips it so the images on screen are
     * not deleted.
     */
    private String folderLocked;
    private boolean didStartLoadingOnlineImages = false;
    private boolean isDestory;
    private SharedPreferences preference;

    /**
     * Stored through SpUtil in the DATA preferences, so the timer and any other caller share one
     * value.
     */
    public static void resetLastActiveTime() {
        Log.d(TAG, "reset last active time");
        SpUtil.putLong(SpUtil.SpName.DATA, LAST_ACTIVE_TIME, System.currentTimeMillis());
    }

    /**
     * Returns 0 when nothing has been stored yet, which the timer treats as unset and replaces
     * with the current time.
     */
    public static long lastActiveTime() {
        return SpUtil.getLong(SpUtil.SpName.DATA, LAST_ACTIVE_TIME, 0);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preference = this.getSharedPreferences(PRE_NAME, MODE_PRIVATE);
        // Guards against starting the loading task twice for this instance.
        if (!didStartLoadingOnlineImages) {
            didStartLoadingOnlineImages = true;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs before the online query so the default folder is filled before any
                    // online folder can replace it.
                    loadBuiltInImages();
                    loadOnlineImages();
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Synchronizes on the class so that concurrent start commands cannot both install a timer;
        // any earlier timer is cancelled first.
        synchronized (ScreensaverService.class) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            timer = new Timer();
            // First run after 20 ms, then every 3000 ms, on the timer's own thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    if (ZMApplication.onPause) return;// no screensaver check while the app is paused
                    // 是否是首页
                    Set<String> activePackages = new HashSet<String>();
                    ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
                    if (processInfos != null) {
                        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                            // Collects the packages of foreground processes that have a launch
                            // intent, skipping the telephony provider.
                            if (processInfo != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                PackageManager pm = getPackageManager();
                                for (String pkgName : processInfo.pkgList) {
                                    if (!"com.android.provider.telephony".equalsIgnoreCase(pkgName) && pm != null) {
                                        try {
                                            Intent intent = pm.getLaunchIntentForPackage(pkgName);
                                            if (intent != null) {
                                                activePackages.add(pkgName);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Idle time only accumulates while IndexActivity's package is among the
                    // foreground packages and this app's process is foreground; otherwise the else
                    // branch keeps resetting the clock.
                    if (activePackages.contains(IndexActivity.PACKAGE_NAME) && isAppOnForeground()) {
                        long lastActiveTime = lastActiveTime();
                        // Idle limit in milliseconds, 300000 (5 minutes) by default; a value of 0
                        // or less disables the screensaver.
                        long sreenSaverTime = SpUtil.getLong(SpUtil.SpName.DATA, "screensaver_time", 300000);
                        // A stored time below this threshold, including the default 0, is replaced
                        // with the current time so the idle span starts now.
                        if (lastActiveTime < 1451577600L) {
                            resetLastActiveTime();
                            lastActiveTime = lastActiveTime();
                        }
                        long currentTime = System.currentTimeMillis();
                        long unActiveTime = currentTime - lastActiveTime;
                        // Example with the default limit: last active at T, a tick at T+299 s sets
                        // pendingScreensaver, the tick at T+300 s launches and clears it, and
                        // later ticks do nothing until activity resets the time.
                        if (sreenSaverTime > 0 && unActiveTime > 0 && unActiveTime >= sreenSaverTime) {
                            if (pendingScreensaver) {
                                pendingScreensaver = false;
                                if (Config.OpenPingbao && !isDestory) {
                                    try {
                                        // Holds the same monitor as the download cleanup, so
                                        // folderLocked is set before any pruning can see the
                                        // folder.
                                        synchronized (ScreensaverService.this) {
                                            Intent intent = new Intent();
                                            String rootDir = SDUtil.getPingbaoOnlineDir();
                                            folderLocked = getScreensaverFolder();
                                            intent.putExtra(INTENT_FOLDER_KEY, (new File(rootDir, folderLocked)).getAbsolutePath());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setClass(ScreensaverService.this, ScreensaverActivity.class);
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            pendingScreensaver = true;
                        }
                    } else {
                        resetLastActiveTime();
                    }
                }
            }, 20, 3 * 1000);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and reschedules the timer.
        return START_STICKY;
    }

    /**
     * Returns false only when the default folder exists, contains files, and the "local_loaded"
     * flag is already set; a deleted or emptied folder causes the assets to be copied again.
     */
    private boolean shouldLoadBuiltInImages() {
        // first check if the local images directory is empty
        // and that the local setting is that we haven't pulled the local files
        String rootDir = SDUtil.getPingbaoOnlineDir();
        File targetDir = new File(rootDir, DEFAULT_FOLDER);
        if (targetDir.exists()) {
            File[] files = targetDir.listFiles();
            if (files != null && files.length != 0) {
                boolean hasLoadedLocal = preference.getBoolean("local_loaded", false);
                if (hasLoadedLocal) {
                    return false;
                }
            }
        }
        return true;
    }

    private void loadBuiltInImages() {
        if (shouldLoadBuiltInImages()) {
            AssetManager assets = getAssets();
            String[] fileNames = null;
            try {
                fileNames = assets.list(SAVER_ASSET_FOLDER);
            } catch (IOException e) {
                Log.e(TAG, "Failed to get asset file list.", e);
            }
            if (fileNames != null) {
                String libPath = SDUtil.getPingbaoOnlineDir();
                File targetDir = new File(libPath, DEFAULT_FOLDER);
                // mkdir creates only the last level, so the online root directory must already
                // exist.
                if (!targetDir.exists()) {
                    targetDir.mkdir();
                }
                // A file that fails to copy is logged and skipped, and the remaining files are
                // still tried.
                for (String filename : fileNames) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assets.open(SAVER_ASSET_FOLDER + "/" + filename);
                        File outFile = new File(targetDir, filename);
                        out = new FileOutputStream(outFile);
                        copyFile(in, out);
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to copy asset file: " + filename, e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                // NOOP
                            }
                        }
                    }
                }
                // Set after the loop even when some copies failed, as long as the asset list was
                // read.
                preference.edit().putBoolean("local_loaded", true).commit();
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Synchronized on the service so it cannot interleave with the switch and pruning in
     * downloadImages.
     */
    private String getScreensaverFolder() {
        synchronized (this) {

            String folder = preference.getString(LAST_VERSION, DEFAULT_FOLDER);
            // The default folder is returned without checking it on disk.
            if (!DEFAULT_FOLDER.equals(folder)) {

                String rootDir = SDUtil.getPingbaoOnlineDir();
                File lastVerFolder = new File(rootDir, folder);
                // check if the last version folder exist
                if (!lastVerFolder.exists()) {
                    // A recorded folder that no longer exists is forgotten, so later calls return
                    // the default folder directly.
                    preference.edit().putString(LAST_VERSION, DEFAULT_FOLDER).commit();
                    folder = DEFAULT_FOLDER;
                } else {
                    // an empty folder is removed and the default folder is used instead
                    File[] files = lastVerFolder.listFiles();
                    if (files == null || files.length == 0) {
                        preference.edit().putString(LAST_VERSION, DEFAULT_FOLDER).commit();
                        lastVerFolder.delete();
                        folder = DEFAULT_FOLDER;
                    }
                }
            }
            return folder;
        }
    }

    private void loadOnlineImages() {
        BmobAdapter.queryScreenSaverTable(new OkHttpManager.OkHttpCallback() {
            @Override
            public void onError(String error) {
                Log.e(TAG, error);
                // On error this queries again 10 s later, with no limit on retries. The callback
                // runs on the main thread, so the wait is posted rather than slept.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadOnlineImages();
                    }
                }, 10000);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("results");
                    // Only the first entry of "results" is used; an empty array leaves the current
                    // folder unchanged.
                    if (array.length() <= 0) {
                        Log.e(TAG, "no screen saver images");
                        return;
                    }
                    JSONObject current = array.getJSONObject(0);
                    String folderName = current.getString("objectId");
                    String currentFolderName = getScreensaverFolder();
                    // Nothing is downloaded when the objectId matches the folder already in use,
                    // compared without regard to case.
                    if (folderName == null || ( folderName.isEmpty() || currentFolderName.equalsIgnoreCase(folderName))) {
                        return;
                    }
                    String rootDir = SDUtil.getPingbaoOnlineDir();
                    // Rejects an objectId whose canonical path falls outside the online root, for
                    // example one containing "../".
                    if (!isInsideDir(new File(rootDir), new File(rootDir, folderName))) {
                        Log.e(TAG, "invalid screen saver folder name: " + folderName);
                        return;
                    }
                    Iterator<String> keys = current.keys();
                    List<String> images = new ArrayList<String>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each field whose name starts with "pic" must be an object with a "url"
                        // string; a field of any other shape throws JSONException and abandons the
                        // whole update.
                        if (key.startsWith("pic")) {
                            JSONObject pic = current.getJSONObject(key);
                            String url = pic.getString("url");
                            images.add(url);
                        }
                    }
                    downloadImages(folderName, images);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads on a background thread. The new folder becomes current only when every image
     * downloaded, and an empty list also counts as complete.
     */
    private void downloadImages(final String saverFolderName, final List<String> saverImages) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String rootDir = SDUtil.getPingbaoOnlineDir();
                File targetDir = new File(rootDir, saverFolderName);
                if (!targetDir.exists()) {
                    targetDir.mkdir();
                }
                boolean canMove = true;
                for (int index = 0; index < saverImages.size(); index++) {
                    // After the first failure canMove stays false and the short-circuit skips the
                    // remaining downloads.
                    if (canMove && downloadAndSaveImage(saverImages.get(index), targetDir)) {
                        canMove = true;
                    } else {
                        canMove = false;
                    }
                }
                // The default folder never becomes the recorded version here.
                if (canMove && !saverFolderName.equalsIgnoreCase(DEFAULT_FOLDER)) {
                    synchronized (ScreensaverService.this) {
                        // Records the new folder first; the screen already showing folderLocked
                        // keeps its folder because of the skip below.
                        preference.edit().putString(LAST_VERSION, saverFolderName).commit();
                        File root = new File(rootDir);
                        for (File folder : root.listFiles()) {
                            String folderName = folder.getName();
                            if (folderName.equalsIgnoreCase(DEFAULT_FOLDER)) {
                                continue;
                            } else if (folderName.equalsIgnoreCase(saverFolderName)) {
                                continue;
                            } else if (folderName.equalsIgnoreCase(folderLocked)) {
                                continue;
                            } else {
                                // Only files directly inside a folder are deleted before the
                                // folder itself is deleted.
                                if (folder.isDirectory()) {
                                    for (File file : folder.listFiles()) {
                                        file.delete();
                                    }
                                }
                                folder.delete();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * download image and save
     *
     * @param imgUrl
     * @param savingDirectionary
     * @return true if download successfully and false if failed.
     */
    protected boolean downloadAndSaveImage(String imgUrl, File savingDirectionary) {
        // Any IOException during the download returns false, which stops the remaining downloads
        // in downloadImages.
        try {
            String[] segs = imgUrl.split("/");
            // The file name is the last path segment, so "a/b/c.png" saves as "c.png"; split drops
            // trailing empty strings, so "a/b/" would yield "b".
            String savingFileName = segs[segs.length - 1];
            File savingFile = new File(savingDirectionary, savingFileName);
            // Refuses a name whose canonical path leaves the target directory.
            if (!isInsideDir(savingDirectionary, savingFile)) {
                return false;
            }
            if (savingFile.exists()) {
                // Any earlier file with the same name is removed before the connection is made.
                savingFile.delete();
            }
            URL aryURI = new URL(imgUrl);
            URLConnection conn = aryURI.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            conn.getContentLength();
            if (null == is) {
                return false;
            }
            // check that the sd card is present
            if (!SDPATH.isSdcardExit()) {
                is.close();
                return false;
            }
            // When SDPATH.sdCardPer is false, chmod 777 is run on the target directory without
            // waiting for the command to finish.
            if (!SDPATH.sdCardPer) {
                String command = "chmod 777 " + savingDirectionary.getAbsolutePath();
                Runtime.getRuntime().exec(command);
            }
            OutputStream outStream = new FileOutputStream(savingFile);
            try {
                byte[] buf = new byte[4096];
                int ch = -1;
                while ((ch = is.read(buf)) != -1) {
                    outStream.write(buf, 0, ch);
                }
                outStream.flush();
            } finally {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed close reports the download as failed, and the input stream is then
                    // left open.
                    return false;
                }
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, with a separator appended to the base so that a sibling such as
     * "rootX" does not match "root". A target equal to the directory itself does not count as
     * inside. Failure to resolve either path returns false.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Read by the timer task, which stops launching the screensaver once this is set.
        isDestory = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }


    /**
     * True only when a foreground process is named exactly after this app's package; a null
     * process list returns false.
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                return true;
        }

        return false;
    }

}
