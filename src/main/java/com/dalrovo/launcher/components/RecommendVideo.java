/*
 * Holds a category string and two lists of video entries, each entry pairing a download status and
 * integer progress with string fields; every field is public, so the setters are optional.
 */
package com.dalrovo.launcher.components;

import com.dalvino.downloader.entities.DownloadStatus;

import java.util.List;

public class RecommendVideo {

    public List<VideoDemo> list;
    public String cname;
    public List<VideoDemo> recommend;

    public void setRecommend(List<VideoDemo> recommend) {
        this.recommend = recommend;
    }

    public void setList(List<VideoDemo> list) {
        this.list = list;
    }

    /**
     * Non-static inner class, so an entry can only be created through an enclosing RecommendVideo
     * instance, for example outer.new VideoDemo().
     */
    public class VideoDemo {

        public DownloadStatus downloadStatus;
        public int progress;
        public String id;
        public String apptitle;
        public String appTitleBackup;
        public String reurl;
        public String reurl2;
        public String cid;
        public String packname;
        public String md5v;
        public String memo;
        public String downurl;
        public String appico;
        public String param1;
    }
}
