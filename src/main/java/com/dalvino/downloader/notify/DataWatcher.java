/*
 * Watchers register through DownloadManager.addObserver and get each posted entry on the posting
 * thread.
 */
package com.dalvino.downloader.notify;

import com.dalvino.downloader.entities.DownloadEntry;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives each state change of a download entry.
 */
public abstract class DataWatcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        // Anything posted that is not a DownloadEntry is ignored.
        if (data instanceof DownloadEntry) {
            notifyUpdate((DownloadEntry) data);
        }
    }

    public abstract void notifyUpdate(DownloadEntry entry);
}
