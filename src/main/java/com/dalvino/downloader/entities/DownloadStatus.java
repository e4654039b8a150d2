package com.dalvino.downloader.entities;

/**
 * ORMLite stores these by name, so renaming a constant breaks stored rows.
 */
public enum DownloadStatus {
    idle,// 未下载
    waiting,//等待下载
    connecting, // 连接中
    downloading, // 下载中
    paused, // 已经暂停
    pauseding,
    resumed,
    cancelled, // 下载取消
    completed, // 下载完成
    error, // 下载出错
    installed,
    DownloadStatus,
    installing, // 正在安装
}
