/*
 * Runs once per process before any activity, showing a startup toast, storing the process-wide
 * instance and then initialising logging, two HTTP client wrappers, the image cache, the
 * downloader and the Axis helper in that order. Any Throwable from that chain is kept in exception
 * instead of crashing the process, so a later screen can read it through getInstance and report
 * it.
 */
package com.dalrovo.launcher;

import android.app.Application;
import android.widget.Toast;

import com.dalvino.downloader.DownloadConfig;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.OkHttpManager;
import com.dalrovo.log.LogCollector;
import com.dalrovo.www.imageloader.cache.CacheMannagerCustom;
import com.dalrovo.www.okhttp.manager.OkHttpClientManager;

/**
 * Application的启动会早于Activity
 */
public class ZMApplication extends Application {

    private static ZMApplication instance;
    public Throwable exception;
    public static boolean onPause = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, "正在启动纵掌桌面...", Toast.LENGTH_LONG).show();
        instance = this;
        exception = null;
        try {
            //设置为DEBUG开启
            LogCollector.setDebugMode(true);
            LogCollector.init(this);
            OkHttpClientManager.initClient(this);
            OkHttpManager.init();
            CacheMannagerCustom.getInstance().init(this);
            DownloadConfig.initDownloadConfig(this);
            Axis.init(this);
        } catch (Throwable e) {
            // The first failing initialiser stops the chain, so every initialiser after it is
            // skipped.
            exception = e;
        }
    }

    public static ZMApplication getInstance() {
        if (instance == null) {
            instance = new ZMApplication();
        }
        return instance;
    }


}
