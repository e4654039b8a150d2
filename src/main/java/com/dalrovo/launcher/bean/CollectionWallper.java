package com.dalrovo.launcher.bean;

import java.io.Serializable;

public class CollectionWallper implements Serializable {

    /**
     * true 动态壁纸 false 静态壁纸
     */
    public boolean isMovieWallper;
    /**
     * Starts as an empty string, not null, and so does fileName.
     */
    public String path = "";


    /**
     * 文件名 为拼接的图片id
     */
    public String fileName = "";
}
