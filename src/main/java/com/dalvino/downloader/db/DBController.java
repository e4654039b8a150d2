/*
 * Single access point for the download table: one lazily built instance wraps the ORMLite helper
 * and reads or writes DownloadEntry rows through its cached Dao, keyed by entry id. All methods
 * except queryById are synchronized on that instance, so calls from download threads are
 * serialized. Exceptions from the Dao calls are caught here: writes print them or report false,
 * reads return null, and findState falls back to idle.
 */
package com.dalvino.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalvino.downloader.utilities.Trace;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBController {

    private SQLiteDatabase mDB;
    private OrmDBHelper mDBhelper;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DBController instance = null;

    public static DBController getInstance(Context context) {
        if (instance == null) {
            synchronized (DBController.class) {
                if (instance == null) {
                    instance = new DBController(context);
                }
            }
        }
        return instance;
    }

    private DBController(Context context) {
        mDBhelper = OrmDBHelper.getHelper(context);
        // Opens the writable database once, when the singleton is created.
        mDB = mDBhelper.getWritableDatabase();
    }

    public synchronized void newOrUpdate(DownloadEntry entry) {
        // The success flag is dropped; callers that need it use realNewOrUpdate.
        realNewOrUpdate(entry);
    }

    public synchronized boolean realNewOrUpdate(DownloadEntry entry) {

        try {
            Dao<DownloadEntry, String> linkDao = mDBhelper
                    .getDao(DownloadEntry.class);
            // Inserts when no row has this id, otherwise overwrites the stored row with the
            // entry's current values.
            linkDao.createOrUpdate(entry);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    public synchronized ArrayList<DownloadEntry> queryAll() {
        ArrayList<DownloadEntry> arrayList = null;
        try {
            Dao<DownloadEntry, String> rssDao = mDBhelper
                    .getDao(DownloadEntry.class);
            QueryBuilder<DownloadEntry, String> qb = rssDao.queryBuilder();
            PreparedQuery<DownloadEntry> pre = qb.prepare();
            List<DownloadEntry> list = rssDao.query(pre);
            // Any exception in the query, including one from this cast, leaves the result null
            // rather than an empty list.
            arrayList = (ArrayList<DownloadEntry>) list;
        } catch (Exception e) {
            Trace.e(e.getMessage());
        }
        return arrayList;
    }

    public DownloadEntry queryById(String downloader_id) {
        DownloadEntry entry = null;
        try {
            Dao<DownloadEntry, String> linkDao = mDBhelper
                    .getDao(DownloadEntry.class);
            // Null when no row has this id or the lookup fails.
            entry = linkDao.queryForId(downloader_id);
        } catch (Exception e) {
            Trace.e(e.getMessage());
        }
        return entry;
    }


    public synchronized DownloadEntry queryByUrl(String url) {
        DownloadEntry downloadEntry = null;
        try {
            Dao<DownloadEntry, String> linkDao = mDBhelper.getDao(DownloadEntry.class);
            // Several rows may share a url; only the first returned is used, and a SQLException
            // yields null without any log.
            List<DownloadEntry> downloadEntries = linkDao.queryForEq("url", url);
            if (downloadEntries != null && downloadEntries.size() > 0)
            {
                downloadEntry = downloadEntries.get(0);
            }
        } catch (SQLException e) {
        }
        return downloadEntry;
    }

    /**
     * Scans every row. Returns the first entry whose packName matches, otherwise null, also when
     * the rows cannot be read. Rows without a packName never match.
     */
    public synchronized DownloadEntry findbyp(String packname) {
        DownloadEntry e = null;
        ArrayList<DownloadEntry> all = queryAll();
        if (all == null) {
            return null;
        }
        Iterator<DownloadEntry> iterator = all.iterator();
        while (iterator.hasNext()) {
            e = iterator.next();
            // packname must not be null, since it is the receiver of equals.
            if (packname.equals(e.packName))
                break;
            else
                e = null;
        }
        return e;
    }


    public synchronized DownloadStatus findState(String downloader_id) {
        // An id with no row, or one whose row cannot be read, reports idle.
        DownloadStatus status = DownloadStatus.idle;
        DownloadEntry entry = queryById(downloader_id);
        if (entry != null) {
            status = entry.status;
        }
        return status;
    }

    public synchronized void delete(DownloadEntry entry) {
        try {
            Dao<DownloadEntry, String> linkDao = mDBhelper
                    .getDao(DownloadEntry.class);
            // ORMLite deletes by the entry's id, so its other field values do not matter.
            linkDao.delete(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteById(String id) {
        try {
            Dao<DownloadEntry, String> linkDao = mDBhelper
                    .getDao(DownloadEntry.class);
            linkDao.deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
