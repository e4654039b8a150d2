/*
 * Provides a process-wide instance that resolves a base directory and creates named subdirectories
 * under it. The base is chosen on the first lookup and then reused: the external storage root if
 * media is mounted and not read-only, otherwise the context's cache directory. Two static methods
 * delete leftover directories once each. They run on the RxUtils pool, and their SpUtil flags keep
 * them from running again after a deletion that did not throw.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import rx.Subscriber;

public class SdUtils {

    /**
     * Cached on first use, so later storage changes do not affect the directories returned.
     */
    private String androidClientDirPath;
    /**
     * Set to true when the base directory is the external root. Nothing in this class reads it.
     */
    private boolean isSdExitAndWriteable;

    private String temp = "zm_filehelper";
    private String temp_img = "/download_test/";
    /**
     * zm_pingbao
     */
    private String temp_pingbao = "/zm_pingbao/";
    /**
     * zm_pingbao_local
     */
    private String temp_pingbao_local = "/zm_pingbao_local/";
    /**
     * zm_wx_erweima
     */
    private String temp_weixin_erweima = "/zm_wx_erweima/";
    /**
     * zm_wx_chuantu
     */
    private String temp_weixin_chuantu = "/zm_wx_chuantu/";


    private static SdUtils instance = null;

    /**
     * Creates the instance lazily on the first call, with a second check inside the lock so that
     * racing callers create only one.
     */
    public static SdUtils getInstance() {
        if (instance == null) {
            synchronized (SdUtils.class) {
                if (instance == null) {
                    instance = new SdUtils();
                }
            }
        }
        return instance;
    }


    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * True for any state other than read-only. Combined with hasSdcard, only MEDIA_MOUNTED passes.
     */
    private boolean isSdcardCanWriteable() {
        return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    public static void removeOldKuaichuanFile() {
        // The flag is read before the task is scheduled, so two calls made before the first
        // deletion finishes both schedule a deletion.
        if (!SpUtil.getBoolean(SpUtil.SpName.DATA, "has_removeold_kuaichuan_file", false)) {
            RxUtils.addSubscription(null, new RxUtils.OnExecuteCallback<String>() {
                @Override
                public void onRun(Subscriber<? super String> subscriber) {
                    // zm_filehelper
                    try {
                        FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory(), "zm_filehelper"));
                        // Reached only if deleteDir does not throw, so a failed deletion is tried
                        // again on a later call.
                        SpUtil.putBoolean(SpUtil.SpName.DATA, "has_removeold_kuaichuan_file", true);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNext(String o) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    public static void removeOldPingbaoFile() {
        if (!SpUtil.getBoolean(SpUtil.SpName.DATA, "has_removeold_pingbaoonline", false)) {
            RxUtils.addSubscription(null, new RxUtils.OnExecuteCallback<String>() {
                @Override
                public void onRun(Subscriber<? super String> subscriber) {
                    // zm_wx_erweima pingbao
                    try {
                        // Deletes only the pingbao subfolder of zm_wx_erweima and keeps the rest
                        // of that directory.
                        FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory() + "/zm_wx_erweima", "pingbao"));
                        SpUtil.putBoolean(SpUtil.SpName.DATA, "has_removeold_pingbaoonline", true);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNext(String o) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * 获取当前可用路径创建dir
     *
     * @param context
     * @return
     */
    private File getUserFileDir(Context context, String dirName) {
        // Returns null if building or creating the path throws. The result of mkdirs is not
        // checked, so the returned directory may not exist.
        File dir = null;
        try {
            // The names passed in start and end with '/', which doubles the separator, for example
            // "/storage/emulated/0" + "/" + "/zm_pingbao/". java.io.File collapses duplicate
            // separators.
            dir = new File(getAndroidClientFileDir(context) + File.separator + dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            dir = null;
        }
        return dir;
    }

    /**
     * 获取当前可用路径
     *
     * @param context
     * @return
     */

    private String getAndroidClientFileDir(Context context) {

        if (null == androidClientDirPath) {
            File file = null;
            // Mounted and not read-only selects the external root. Any other state falls back to
            // the cache directory of the context passed on the first call.
            if (hasSdcard() && isSdcardCanWriteable()) {
                file = Environment.getExternalStorageDirectory();
                isSdExitAndWriteable = true;
            } else {
                file = context.getCacheDir();
            }
            androidClientDirPath = file.getAbsolutePath();
        }
        return androidClientDirPath;
    }

    /**
     * Always resolves to the zm_pingbao subdirectory, whatever cacheName is passed.
     */
    public File getSdFileDir_pb(Context c, String cacheName) {
        return getUserFileDir(c, temp_pingbao);
    }

    public File getSdFileDir_pb_local(Context c, String cacheName) {
        return getUserFileDir(c, temp_pingbao_local);
    }

    public File getSdFileDir_wx_chuantu(Context c, String cacheName) {
        return getUserFileDir(c, temp_weixin_chuantu);

    }
}
