/*
 * Carries a theme as received: focus and wallpaper image URLs, a list of app entries, a message
 * and a refresh time, all as public fields.
 */
package com.dalrovo.launcher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Theme implements Serializable {

    public ThemeIcon themeIcon;
    public ArrayList<AppEntity> appEntities;
    public String themeMessage;
    public String refreshAtTime;

    /**
     * One app slot in the theme, with its icon URL, a download URL and two further download URLs.
     */
    public static class AppEntity {
        public String packageName;
        public String iconUrl;
        public String name;
        public String clickName;
        public String downloadUrl;
        public String reDownloadUrl1;
        public String reDownloadUrl2;
        public String cate;
    }

    /**
     * Groups image URLs for focused states, the theme wallpaper and the bottom-left item icons.
     */
    public static class ThemeIcon {
        public boolean isHasThemeIcon;
        public String bottomItemFocusedUrl;
        public String bottomLeftFocusedUrl;
        public String weatherFocusedUrl;
        public String themeWallpaperUrl;
        public String pushMessageFocusedUrl;
        public String movieWallpaperFocusedUrl;
        public String topIndexFocusedUrl;
        public ArrayList<String> bottomLeftItemIconUrls;
    }
}
