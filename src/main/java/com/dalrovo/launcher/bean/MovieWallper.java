/*
 * Holds one live wallpaper record as public string fields, and is serializable so it can be passed
 * or stored whole.
 */
package com.dalrovo.launcher.bean;

import java.io.Serializable;

public class MovieWallper implements Serializable {

    public String id;
    public String title;
    public String image;
    public String classname;
    public String url;
    public String sort;
    public String status;
    public String param1;
    public String pubdate;

    @Override
    public String toString() {
        return "MovieWallper{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", classname='" + classname + '\'' +
                ", url='" + url + '\'' +
                ", sort='" + sort + '\'' +
                ", status='" + status + '\'' +
                ", param1='" + param1 + '\'' +
                ", pubdate='" + pubdate + '\'' +
                '}';
    }
}
