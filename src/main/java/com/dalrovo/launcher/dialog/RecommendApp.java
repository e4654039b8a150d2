/*
 * Plain data holder for one app category: a name in cname and two lists of app entries. Each entry
 * carries its descriptive and URL fields as strings, plus a download status and an integer
 * progress.
 */
package com.dalrovo.launcher.dialog;

import com.dalvino.downloader.entities.DownloadStatus;

import java.util.List;

public class RecommendApp {

    public String cname;
    public List<AppDemo> list;
    public List<AppDemo> recommend;

    public void setRecommend(List<AppDemo> recommend) {
        this.recommend = recommend;
    }

    public void setList(List<AppDemo> list) {
        this.list = list;
    }

    /**
     * AppDemo is a non-static inner class, so each instance needs an enclosing RecommendApp to be
     * created.
     */
    public class AppDemo {
        public String id;
        public String appTitleBackup;
        public String reurl;
        public String downurl;
        public String packname;
        public String apptitle;
        public String appico;
        public String reurl2;
        public String memo;
        public String param1;
        public String cid;
        public String md5v;

        public DownloadStatus downloadStatus;
        public int progress;
    }
}
