/*
 * Runs one download entry: start records its state in the database and submits a DownloadThread to
 * the executor, which reports back through the listener callbacks. Each callback sends a Handler
 * message whose what is a fixed code (5 on start, 2 progress, 3 paused, 4 completed, 1 cancelled)
 * and whose obj is this same mutable entry. Progress messages are throttled by TickTack and,
 * unless isDouble is set, by whole-percent changes.
 */
package com.dalvino.downloader.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.db.DBController;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalvino.downloader.notify.DataChanger;
import com.dalvino.downloader.utilities.TickTack;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class DownloadListener implements DownloadThread.OnDownloadListener {

    private Context context;
    /**
     * 下载任务基本信息
     */
    private DownloadEntry entry;

    private Handler mHandler;
    /**
     * 下载文件
     */
    private File destFile;

    /**
     * 上次通知的进度
     */
    private double lastProgress = -1;

    private ExecutorService mExecutor;

    private boolean isDouble;


    public DownloadListener(DownloadEntry entry, Handler handler,
                            ExecutorService executor, Context context) {
        this.entry = entry;
        this.mHandler = handler;
        this.mExecutor = executor;
        // The target file is derived once from the url and is not recomputed later.
        this.destFile = DownloadConfig.getConfig()
                .getDownloadFile(entry.url, context);
        this.context = context;
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only sets a flag on the shared entry; nothing here stops the running task.
        this.entry.isPaused = true;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        this.entry.isCannceled = true;
    }

    /**
     * 初始化下载
     */
    public void start() {
        // A completed record is wiped and restarted from scratch with no code 5 message; any other
        // state is saved as connecting and announced with code 5.
        if (DBController.getInstance(context).findState(entry.id) == DownloadStatus.completed) {
            entry.reset(context);
            DBController.getInstance(context).delete(entry);
            DataChanger.getInstance(context).removeStatus(entry);
        } else {
            entry.status = DownloadStatus.connecting;
            DBController.getInstance(context).newOrUpdate(entry);
            notifyUpdate(entry, 5);
        }
        startDownload();

    }

    /**
     * 开始下载
     */
    private void startDownload() {
        entry.isPaused = false;
        entry.isSupportRange = true;
        try {
            startSingleThreadDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSingleThreadDownload() {
        mExecutor.execute(new DownloadThread(context, entry, destFile, this));
    }

    private void notifyUpdate(final DownloadEntry entry, final int msg) {
        Message message = mHandler.obtainMessage();
        message.what = msg;
        message.obj = entry;
        mHandler.sendMessage(message);
    }

    @Override
    public synchronized void onDownloadProgressChanged(int progress) {
        // Skipping a totalLength of 0 keeps progress from becoming NaN or infinite.
        if (TickTack.getInstance().needToNotify() && entry.totalLength!=0) {
            if (entry.currentLength > entry.totalLength) {
                entry.currentLength = entry.totalLength;
            }
            // Example: 512 of 2048 bytes gives 25.0; the clamp above caps the result at 100.
            entry.progress =(float) entry.currentLength/entry.totalLength*100;
            if (isDouble) {
                notifyUpdate(entry, 2);
            } else {
                // Compares whole parts: 25.3 followed by 25.7 are both 25, so the second report is
                // dropped.
                if((int)entry.progress != (int)lastProgress){
                    lastProgress = entry.progress;
                    notifyUpdate(entry,2);
                }
            }
        }
    }


    @Override
    public synchronized void onDownloadCompleted() {
        notifyUpdate(entry, 4);
    }

    @Override
    public synchronized void onDownloadPaused() {
        notifyUpdate(entry, 3);
    }

    @Override
    public void onDownloadCancelled() {
        notifyUpdate(entry, 1);
    }

    public DownloadEntry getEntry() {
        return entry;
    }

}
