/*
 * Owns the SQLite database "oyys_downloader" at schema version 9 and creates the download and
 * index_shortcut tables through ORMLite. An upgrade discards all download records by dropping and
 * recreating that table, while index_shortcut is kept and, when coming from below 8, gains two
 * text columns. getHelper shares one helper per process, and getDao caches each Dao by class
 * simple name.
 */
package com.dalvino.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvino.downloader.cachedata.IndexShortCut;
import com.dalvino.downloader.entities.DownloadEntry;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;
import java.util.Map;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    private static OrmDBHelper instance = null;
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public OrmDBHelper(Context context) {
        super(context, "oyys_downloader", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadEntry.class);
            // IfNotExists lets onUpgrade call onCreate again without failing on the index_shortcut
            // table it keeps.
            TableUtils.createTableIfNotExists(connectionSource, IndexShortCut.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            //下载表,清空所有下载记录
            TableUtils.dropTable(connectionSource, DownloadEntry.class, true);
            // The drop above ignores errors, so a table that is already gone does not block this
            // recreate.
            onCreate(database, connectionSource);
            //增加appName5,shortCut5 字段
            Log.d("OrmDBHelperCustom", "oldVersion:" + oldVersion);
            // Each ALTER has its own try, so if one column already exists the other is still
            // added; failures are only logged.
            if (oldVersion < 8) {
                try {
                    getDao(IndexShortCut.class).executeRaw("ALTER TABLE 'index_shortcut' ADD COLUMN shortCut5 TEXT DEFAULT '';");
                } catch (Exception e) {
                    Log.d("OrmDBHelperCustom", e.toString());
                }

                try {
                    getDao(IndexShortCut.class).executeRaw("ALTER TABLE 'index_shortcut' ADD COLUMN appName5 TEXT DEFAULT '';");
                } catch (Exception e) {
                    Log.d("OrmDBHelperCustom", e.toString());
                }
            }

        } catch (java.sql.SQLException e) {
            // An SQLException from the drop aborts the upgrade as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static synchronized OrmDBHelper getHelper(Context context) {
        if (instance == null) {
            // Holds the application context so the long-lived singleton keeps no Activity alive.
            context = context.getApplicationContext();
            synchronized (OrmDBHelper.class) {
                if (instance == null) {
                    instance = new OrmDBHelper(context);
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Dao getDao(Class clazz) throws java.sql.SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        // The first request for a class asks ORMLite and stores the result; later requests with
        // the same simple name reuse it.
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

}
