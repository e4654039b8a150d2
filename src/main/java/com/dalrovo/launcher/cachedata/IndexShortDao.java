/*
 * Keeps five home-screen shortcut slots in one database row with id 001, storing a shortcut string
 * and an app label for each slot. Each slot's icon is cached separately through BitmapUtil.
 * saveShortCutIndex creates the row if needed, resolves the label and icon when the shortcut names
 * an installed package, and then updates the row. getShortCutIndex reads a slot back and hands it
 * to a callback.
 */
package com.dalrovo.launcher.cachedata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dalvino.downloader.cachedata.IndexShortCut;
import com.dalvino.downloader.db.OrmDBHelper;
import com.j256.ormlite.dao.Dao;
import com.dalrovo.launcher.ZMApplication;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexShortDao {

    private OrmDBHelper mHelper;

    private IndexShortDao() {
    }

    private IndexShortDao(Context context) {
        mHelper = OrmDBHelper.getHelper(context);
        mHelper.getWritableDatabase();
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; class
     * initialization makes this happen once even across threads.
     */
    private static class LazyHolder {
        private static final IndexShortDao INSTANCE = new IndexShortDao(ZMApplication.getInstance());
    }

    /**
     * The context argument is unused; the instance is always built from the application object.
     */
    public static IndexShortDao getInstance(Context context) {
        return LazyHolder.INSTANCE;
    }

    /**
     * 获取包信息
     *
     * @param context     context
     * @param packageName 包名
     * @return 包信息
     */
    private PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public IndexShortCut getIndexShortCut() {
        try {
            // Returns the single row, or null if the row is absent or the query fails.
            return (IndexShortCut) mHelper.getDao(IndexShortCut.class).queryForId("001");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Slots are numbered 1 to 5, and any other index leaves shortCut null. The callback runs on
     * the calling thread before the method returns, and only for a non-empty shortcut. It receives
     * the stored label and the cached icon, which is null if no icon file exists.
     */
    public String getShortCutIndex(final int index, GetAppInfoCallBack callBack) {
        String shortCut = null;
        try {
            String name = null;
            IndexShortCut cut = (IndexShortCut) mHelper.getDao(IndexShortCut.class).queryForId("001");
            if (cut != null) {
                switch (index) {
                    case 1:
                        shortCut = cut.shortCut1;
                        name = cut.appName1;
                        break;
                    case 2:
                        shortCut = cut.shortCut2;
                        name = cut.appName2;
                        break;
                    case 3:
                        shortCut = cut.shortCut3;
                        name = cut.appName3;
                        break;
                    case 4:
                        shortCut = cut.shortCut4;
                        name = cut.appName4;
                        break;
                    case 5:
                        shortCut = cut.shortCut5;
                        name = cut.appName5;
                        break;
                }
                if (shortCut != null && !shortCut.isEmpty() && callBack != null) {
                    final Drawable icon = BitmapUtil.getIndexIcon(ZMApplication.getInstance(), index);
                    callBack.getAppInfo(new AppInfo(name, icon, shortCut));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shortCut;
    }

    /**
     * The whole string must be digits to match, and the empty string also counts as numeric.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public void saveShortCutIndex(final int index, String shortcut) {
        try {
            Dao dao = mHelper.getDao(IndexShortCut.class);
            IndexShortCut cut = (IndexShortCut) dao.queryForId("001");
            // The row is created with empty slots the first time anything is saved, so the update
            // below has a row to change.
            if (cut == null) {
                cut = new IndexShortCut("001", "", "", "", "", "");
                dao.create(cut);
            }
            String name = "";
            // Only a non-numeric shortcut longer than one character is looked up as a package; for
            // example, 12 keeps the label empty and writes no icon.
            if (shortcut != null && !isNumeric(shortcut) && shortcut.length() > 1) {
                final PackageInfo packageInfo = getPackageInfoByPackageName(ZMApplication.getInstance(), shortcut);
                if (packageInfo != null) {
                    name += packageInfo.applicationInfo.loadLabel(ZMApplication.getInstance().getPackageManager());
                    // The icon is loaded and written on a separate thread, so the row update below
                    // can finish before the icon file exists.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Drawable icon = packageInfo.applicationInfo.loadIcon(ZMApplication.getInstance().getPackageManager());
                            BitmapUtil.saveIndexIcon(index, icon, ZMApplication.getInstance());
                        }
                    }).start();
                }
            }
            // An index outside 1 to 5 changes no slot, but the row is still updated.
            switch (index) {
                case 1:
                    cut.shortCut1 = shortcut;
                    cut.appName1 = name;
                    break;
                case 2:
                    cut.shortCut2 = shortcut;
                    cut.appName2 = name;
                    break;
                case 3:
                    cut.shortCut3 = shortcut;
                    cut.appName3 = name;
                    break;
                case 4:
                    cut.shortCut4 = shortcut;
                    cut.appName4 = name;
                    break;
                case 5:
                    cut.shortCut5 = shortcut;
                    cut.appName5 = name;
                    break;
            }
            dao.update(cut);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the resolved slot from getShortCutIndex.
     */
    public interface GetAppInfoCallBack {
        void getAppInfo(AppInfo appInfo);
    }

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing dao; packageName
     * carries the stored shortcut string.
     */
    public class AppInfo {
        public String name;
        public Drawable icon;
        public String packageName;

        public AppInfo(String name, Drawable icon, String packageName) {
            this.name = name;
            this.icon = icon;
            this.packageName = packageName;
        }
    }
}
