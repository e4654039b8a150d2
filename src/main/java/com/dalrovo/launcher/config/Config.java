/*
 * Holds process-wide settings as mutable static fields with defaults, among them a 1920 by 1080
 * screen size, install and language flags, and a private table of toast texts.
 */
package com.dalrovo.launcher.config;

import android.content.Context;

public class Config {

    public static boolean adb = false;

    public static int area =0;
    private static Context app;
    private static String saveRoot;

    private static boolean sdcardExit = false;

    public static Boolean OpenPingbao = true;

    public static boolean SpaceShortageTipExist = false;

    /**
     * Two rows of the same ten messages, the first in simplified and the second in traditional
     * Chinese characters.
     */
    private static String[][] Toastlang= new String[][]{
            {"SD 路径：","机身 路径：","未发现图片浏览软件","未发现音乐播放软件","未发现视频播放软件","正在后台执行安装...","应用开始安装","应用正在安装中....","应用安装完成....","此设备不支持" },
            {"SD 路徑：","機身 路徑：","未發現圖片瀏覽軟件","未發現音樂播放軟件","未發現視頻播放軟件","正在後臺執行安裝...","應用開始安裝","應用正在安裝中....","應用安裝完成....","此設備不支持" }
    };
    public static boolean isDEFF = true;
    public static int lang = 0;
    public static boolean noInstaller = false;
    public static boolean silenceInstall = true;
    public static int height =1080;
    public static int width = 1920;

}
