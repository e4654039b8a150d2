package com.dalrovo.launcher.www;

/**
 * 联网会用到的一些地址
 */
public class WebLinks {
    //获取app图标时用到的地址
    public static final String APP_ICON_LINK = "http://10.0.0.10/app_icon.json";
    //更多电视
    public static final String MORE_TV_LINK = "http://api.znds.com/openapi/view.php?id=13";
    //文件管理器
    public static final String FILE_EXPLORER = "http://api.znds.com/openapi/view.php?id=1400";
}
