/*
 * Mutable record of one download, stored as a row of the downloadentry table with id as primary
 * key. Its public fields are changed in place, for example by DownloadListener, so every holder of
 * an instance sees the current values. reset rewinds the byte count and flags and deletes the
 * partial file, and equals, hashCode and the database all identify an entry by id alone.
 */
package com.dalvino.downloader.entities;

import android.content.Context;

import com.dalvino.downloader.DownloadConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "downloadentry")
public class DownloadEntry implements Serializable, Cloneable {

    /**
     * Primary key: createOrUpdate and delete match rows on it, and equals and hashCode need it to
     * be non-null.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String url;

    @DatabaseField //主downurl
    public String reurl;

    @DatabaseField //备downurl2
    public String reurl2;

    @DatabaseField //中转url
    public String tempurl;

    /**
     * Bytes so far; DownloadListener clamps it to totalLength before computing progress.
     */
    @DatabaseField//下载长度
    public int currentLength = 0;

    @DatabaseField//下载总长度
    public int totalLength = 0;

    @DatabaseField //流长度
    public int streamLength;

    @DatabaseField // 下载状态
    public DownloadStatus status = DownloadStatus.idle;

    @DatabaseField //是否支持断点续传
    public boolean isSupportRange;

    @DatabaseField //下载进度百分比
    public int percent;

    /**
     * Percentage from 0 to 100, computed as currentLength / totalLength * 100, e.g. 25.0 for 512
     * of 2048 bytes.
     */
    @DatabaseField //下载进度百分比
    public double progress;

    @DatabaseField
    public String packName;

    @DatabaseField
    public String icon;

    /**
     * Stored with the row; isPaused is cleared by reset and by DownloadListener when a download
     * starts, isCannceled only by reset.
     */
    @DatabaseField
    public boolean isPaused = false;

    @DatabaseField
    public boolean isCannceled = false;

    @DatabaseField
    public String md5v;

    @DatabaseField
    public String param1;

    @DatabaseField
    public String filePath;

    @DatabaseField
    public int trytimes;

    @DatabaseField
    public boolean isShowSpaceError;

    public DownloadEntry() {
    }

    /**
     * Leaves md5v and param1 null.
     */
    public DownloadEntry(String id, String url, String name, String icon, String packName, String reurl, String reurl2) {
        super();
        this.url = url;
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.packName = packName;
        this.reurl = reurl;
        this.reurl2 = reurl2;
    }

    public DownloadEntry(String id, String url, String name, String icon, String packName, String md5v, String param1, String reurl, String reurl2) {
        super();
        this.url = url;
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.packName = packName;
        this.md5v = md5v;
        this.param1 = param1;
        this.reurl = reurl;
        this.reurl2 = reurl2;
    }

    /**
     * Zeroes currentLength and percent, clears both flags and filePath, and deletes the file whose
     * path DownloadConfig derives from url; totalLength, progress and status keep their old
     * values.
     */
    public void reset(Context context) {
        this.currentLength = 0;
        this.percent = 0;
        this.isPaused = false;
        this.isCannceled = false;
        this.filePath = "";
        File file = DownloadConfig.getConfig().getDownloadFile(url, context);

        if (file.exists())
            file.delete();
    }

    @Override
    public String toString() {
        // isCannceled, param1 and filePath are not included.
        return "DownloadEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", reurl='" + reurl + '\'' +
                ", reurl2='" + reurl2 + '\'' +
                ", tempurl='" + tempurl + '\'' +
                ", currentLength=" + currentLength +
                ", totalLength=" + totalLength +
                ", streamLength=" + streamLength +
                ", status=" + status +
                ", isSupportRange=" + isSupportRange +
                ", percent=" + percent +
                ", progress=" + progress +
                ", packName='" + packName + '\'' +
                ", icon='" + icon + '\'' +
                ", isPaused=" + isPaused +
                ", md5v='" + md5v + '\'' +
                ", trytimes=" + trytimes +
                ", isShowSpaceError=" + isShowSpaceError +
                '}';
    }

    /**
     * Equality and hashing depend only on id.
     */
    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two entries for the same download are equal even when their
        // progress differs.
        return o instanceof DownloadEntry && this.id.equals(((DownloadEntry) o).id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Shallow copy; every field is a primitive, String or enum, so the copy shares no mutable
        // object with the original.
        return super.clone();
    }

}
