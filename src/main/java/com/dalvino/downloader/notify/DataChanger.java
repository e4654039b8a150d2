/*
 * A process-wide Observable that remembers the last posted state of each download by id.
 * DownloadManager posts each change from its main-thread handler. Observers such as DataWatcher
 * are therefore called on that thread, in the same call as postStatus.
 */
package com.dalvino.downloader.notify;

import android.content.Context;

import com.dalvino.downloader.entities.DownloadEntry;

import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * Holds the entries in progress and carries their states to the watchers.
 */
public class DataChanger extends Observable {
    private static DataChanger instance;
    /**
     * Entries in the order their ids were first posted; posting an id again replaces its entry
     * without moving it.
     */
    private final LinkedHashMap<String, DownloadEntry> mOperatedEntries = new LinkedHashMap<>();

    private DataChanger(Context context) {
    }

    public static synchronized DataChanger getInstance(Context context) {
        if (instance == null) {
            instance = new DataChanger(context);
        }
        return instance;
    }

    public void postStatus(DownloadEntry entry) {
        mOperatedEntries.put(entry.id, entry);
        // Observable sends nothing unless setChanged comes first.
        setChanged();
        notifyObservers(entry);
    }

    public DownloadEntry queryDownloadEntryById(String id) {
        return mOperatedEntries.get(id);
    }

    public void removeStatus(DownloadEntry entry) {
        // Only the memory entry is dropped; no observer is told.
        mOperatedEntries.remove(entry.id);
    }
}
