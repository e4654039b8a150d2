/*
 * Coordinates downloads for the whole app through one instance. add creates a DownloadListener for
 * an entry and keeps it in listeners while it runs, and the listener reports back through handler
 * on the main thread. Each state handler accepts is saved to the database with DBController and
 * then posted through DataChanger. This keeps the watchers' updates, the stored rows and the
 * in-memory entries in step, all on the main thread. Paused, completed and cancelled entries leave
 * listeners, so the same id can be added again later.
 */
package com.dalvino.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvino.downloader.core.DownloadListener;
import com.dalvino.downloader.db.DBController;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalvino.downloader.notify.DataChanger;
import com.dalvino.downloader.notify.DataWatcher;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads, keeps their states in the database and tells the watchers on the main thread.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    private final DataChanger dataChanger;
    /**
     * Shared with every DownloadListener; three threads.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Listeners for active downloads, keyed by entry id; one entry has at most one listener here
     * at a time.
     */
    private final HashMap<String, DownloadListener> listeners = new HashMap<>();

    /**
     * DownloadListener's messages: 5 connecting, 2 progress, 3 paused, 4 completed, 1 cancelled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message must carry its DownloadEntry in obj.
            DownloadEntry entry = (DownloadEntry) msg.obj;
            switch (msg.what) {
                case 5:
                    entry.status = DownloadStatus.connecting;
                    break;
                case 2:
                    entry.status = DownloadStatus.downloading;
                    break;
                case 3:
                    entry.status = DownloadStatus.paused;
                    // Leaving the map lets resume add the same entry again.
                    listeners.remove(entry.id);
                    break;
                case 4:
                    entry.status = DownloadStatus.completed;
                    // Progress is forced to 100 on completion whatever the last progress notice
                    // said.
                    entry.progress = 100;
                    listeners.remove(entry.id);
                    break;
                case 1:
                    entry.status = DownloadStatus.cancelled;
                    listeners.remove(entry.id);
                    // The entry is reset after its listener is dropped, and the reset state is
                    // what gets saved below.
                    entry.reset(context);
                    break;
                default:
                    // Unknown codes change nothing and are neither saved nor posted.
                    return;
            }
            // Saved before watchers hear of it, so a watcher that queries the database sees the
            // new state.
            DBController.getInstance(context).newOrUpdate(entry);
            dataChanger.postStatus(entry);
        }
    };

    private DownloadManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dataChanger = DataChanger.getInstance(this.context);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void add(DownloadEntry entry) {
        // A second add for an id that is still running is ignored, so one download never gets two
        // transfers.
        if (listeners.containsKey(entry.id)) {
            return;
        }
        DownloadListener listener = new DownloadListener(entry, handler, executor, context);
        listeners.put(entry.id, listener);
        listener.start();
    }

    public void pause(DownloadEntry entry) {
        DownloadListener listener = listeners.get(entry.id);
        if (listener != null) {
            listener.pause();
        }
    }

    /**
     * Continues from the stored length of the entry.
     */
    public void resume(DownloadEntry entry) {
        // The stored entry keeps the length already received, so the transfer carries on from
        // there; the passed entry is used only when neither memory nor the database knows the id.
        DownloadEntry stored = queryDownloadEntry(entry.id);
        add(stored != null ? stored : entry);
    }

    public DownloadEntry queryDownloadEntry(String id) {
        DownloadEntry entry = dataChanger.queryDownloadEntryById(id);
        // Entries seen during this run come from DataChanger's memory first; the database is read
        // only for ids not seen since start.
        return entry != null ? entry : DBController.getInstance(context).queryById(id);
    }

    public void deleteDownloadEntry(boolean deleteFile, String url, String id) {
        // The listener is removed before it is cancelled.
        DownloadListener listener = listeners.remove(id);
        if (listener != null) {
            listener.cancel();
        }
        // The row is removed from the database, and the entry is then removed from DataChanger's
        // memory too, so queryDownloadEntry no longer finds it.
        DBController.getInstance(context).deleteById(id);
        DownloadEntry entry = dataChanger.queryDownloadEntryById(id);
        if (entry != null) {
            dataChanger.removeStatus(entry);
        }
        // The file is found by URL through DownloadConfig, so initDownloadConfig must have run
        // before deleting with deleteFile true.
        if (deleteFile) {
            File file = DownloadConfig.getConfig().getDownloadFile(url, context);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void addObserver(DataWatcher watcher) {
        dataChanger.addObserver(watcher);
    }

    public void removeObserver(DataWatcher watcher) {
        dataChanger.deleteObserver(watcher);
    }
}
