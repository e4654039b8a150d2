/*
 * Holds one wallpaper entry: string sizes and URLs for the image and two thumbnail sizes, plus
 * local ids and an optional activity class.
 */
package com.dalrovo.launcher.bean;

import java.io.Serializable;

public class Wallpaper implements Serializable {

    public String imageWidth;
    public String imageHeight;
    public String thumbnailUrl;
    public String thumbnailWidth;
    public String thumbnailHeight;

    public int localId;
    public String title;
    public String downloadUrl;
    public Class goActivityClass;
    public int localSubscriptId;

    public String thumbLargeUrl;
    public String thumbLargeWidth;
    public String thumbLargeHeight;
    public String thumbLargeTnUrl;
    public String thumbLargeTnWidth;
    public String thumbLargeTnHeight;
}
