/*
 * Names one wallpaper category by title, link and image.
 */
package com.dalrovo.launcher.bean;

public class WallpaperType {

    public String url;
    public String title;
    public String img;
}
