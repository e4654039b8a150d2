/*
 * Singleton that sorts installed packages into folders and keeps folder names and per-app folder
 * choices in one private preferences file. Folder names are stored under the keys "0" to "size-1",
 * and a chosen folder index is stored under each app's package name. An app with no entry belongs
 * on the desktop. Each reloadPackageInfos call rebuilds three maps from the package manager
 * (folder to apps, package to folder, package to AppBean), sorts the desktop list by open count
 * and notifies the listener. The getters wrap these lists as unmodifiable FolderBeans, so a caller
 * must fetch again after a reload to see changes.
 */
package com.dalrovo.launcher.folder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.log.LogCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FolderManager {

    /**
     * The default index for any app without a stored folder. Being negative, it cannot clash with
     * named folder indexes, which start at 0.
     */
    public static final int FOLDER_DESKTOP = -2;

    /**
     * Created by the first getInstance call with the context given then; contexts passed in later
     * calls are ignored.
     */
    private static FolderManager instance;
    private Context context;
    /**
     * One file holds the folder names, "size", "wasInitialized" and the per-package folder
     * indexes.
     */
    private SharedPreferences sp;
    private static String TAG = FolderManager.class.getSimpleName();

    /**
     * Rebuilt on each reload. Lists for indexes 0 to 3, desktop and system exist from the start;
     * any other index gets a list only when an app is added to it.
     */
    private HashMap<Integer, List<AppBean>> folderToAppMap;
    /**
     * Holds only packages that were placed in a list. System apps always map to FOLDER_SYSTEM
     * here.
     */
    private HashMap<String, Integer> appToFolderMap;
    /**
     * Every non-system app gets an entry, even one that is kept off the desktop. A system app gets
     * one only when it has a launcher activity.
     */
    private HashMap<String, AppBean> pkgToAppBeanMap;
    private DesktopAppsListener listener;

    private static final String PRE_FOLDER_KEY = "wenjianjia";

    /**
     * The system folder is never stored in sp; its name is fixed to NAME_SYSTEM.
     */
    public static final int FOLDER_SYSTEM = 9999;

    // distinct folder name
    public static final String NAME_SYSTEM = "系统应用";
    public static final String NAME_TOOLS = "工具";
    public static final String NAME_VIDEO = "影视";
    public static final String NAME_GAME = "游戏";
    public static final String NAME_MUSIC = "音乐";

    /**
     * The last scanned package whose name contains "setting" and that has a launch intent.
     */
    private PackageInfo systemSettingPackageInfo;

    /**
     * Maps the built-in folder names to analytics event ids. Any other name looks up to null.
     */
    private HashMap<String, String> folderNameToEventId;

    private FolderManager(Context _context) {
        context = _context;
        sp = context.getSharedPreferences(PRE_FOLDER_KEY, Context.MODE_PRIVATE);
        folderNameToEventId = new HashMap<>();
        folderNameToEventId.put(NAME_VIDEO, "event_open_folder_video");
        folderNameToEventId.put(NAME_GAME, "event_open_folder_game");
        folderNameToEventId.put(NAME_MUSIC, "event_open_folder_music");
        folderNameToEventId.put(NAME_SYSTEM, "event_open_folder_system");
        folderNameToEventId.put(NAME_TOOLS, "event_open_folder_tools");
        // Default folder names are written before the first reload reads sp.
        initFreshLoading();
        reloadPackageInfos();
    }

    public static FolderManager getInstance(Context _context) {
        if (instance == null) {
            instance = new FolderManager(_context);
        }
        return instance;
    }

    public void setListener(DesktopAppsListener _listener) {
        listener = _listener;
    }

    public interface DesktopAppsListener {
        void OnDesktopAppsUpdate(List<AppBean> appsOnDesktop);
    }

    /**
     * On the first run, when the flag is absent, the whole file is cleared, which also drops any
     * app entries. Four default folders and size 4 are then written and the flag is set. Later
     * calls change nothing.
     */
    public void initFreshLoading() {
        //设置默认文件夹排列
        boolean wasInitialized = sp.getBoolean("wasInitialized", false);
        if(!wasInitialized) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            editor.putString("0", NAME_VIDEO);
            editor.putString("1", NAME_GAME);
            editor.putString("2", NAME_MUSIC);
            editor.putString("3", NAME_TOOLS);
            editor.putInt("size", 4);
            editor.putBoolean("wasInitialized", true);
            editor.commit();
        }
    }

    /**
     * Keys 0 to 3 match the four default folders written by initFreshLoading.
     */
    private HashMap<Integer, List<AppBean>> initFolderToAppMap() {
        HashMap<Integer, List<AppBean>> result = new HashMap<>();
        result.put(0, new ArrayList<AppBean>());
        result.put(1, new ArrayList<AppBean>());
        result.put(2, new ArrayList<AppBean>());
        result.put(3, new ArrayList<AppBean>());
        result.put(FOLDER_DESKTOP, new ArrayList<AppBean>());
        result.put(FOLDER_SYSTEM, new ArrayList<AppBean>());
        return result;
    }

    public FolderBean getDesktopFolder() {
        // An unmodifiable view over the internal list. The next reload replaces that list, so this
        // view keeps the old contents.
        List<AppBean> appsOnDesktop = Collections.unmodifiableList(folderToAppMap.get(FOLDER_DESKTOP));
        return FolderBean.fromFolderInfo(FOLDER_DESKTOP, "桌面", appsOnDesktop, null);
    }

    public AppBean getAppBeanByPackageName(String packageName) {
        return pkgToAppBeanMap.get(packageName);
    }

    public List<FolderBean> getFolderList() {
        List<FolderBean> folderList = new ArrayList<>();
        // Indexes with no stored name are skipped, so gaps are allowed. The system folder is
        // always added last, after the loop.
        for (int folderIndex = 0; folderIndex < sp.getInt("size", 0); folderIndex++) {
            String folderName = sp.getString(Integer.toString(folderIndex), null);
            if (folderName != null) {
                List<AppBean> appsInFolder = Collections.unmodifiableList(folderToAppMap.get(folderIndex));
                FolderBean appBean = FolderBean.fromFolderInfo(folderIndex, folderName, appsInFolder, folderNameToEventId.get(folderName));
                folderList.add(appBean);
            }
        }
        List<AppBean> sysAppsInFolder = Collections.unmodifiableList(folderToAppMap.get(FOLDER_SYSTEM));
        folderList.add(FolderBean.fromFolderInfo(FOLDER_SYSTEM, NAME_SYSTEM, sysAppsInFolder, folderNameToEventId.get(NAME_SYSTEM)));
        return folderList;
    }

    public FolderBean getSystemFolder() {
        List<AppBean> sysAppsInFolder = Collections.unmodifiableList(folderToAppMap.get(FOLDER_SYSTEM));
        return FolderBean.fromFolderInfo(FOLDER_SYSTEM, NAME_SYSTEM, sysAppsInFolder, folderNameToEventId.get(NAME_SYSTEM));
    }

    public String getFolderName(int folderIndex) {
        // The system index is answered without sp. Any other index with no stored name gives null.
        return FOLDER_SYSTEM == folderIndex ? NAME_SYSTEM : sp.getString(Integer.toString(folderIndex), null);
    }

    /**
     * Static, and reads through the application instance, so it works without the singleton.
     * Returns FOLDER_DESKTOP when the package has no entry.
     */
    public static int getFolderIndex(String packageName) {
        SharedPreferences sp = ZMApplication.getInstance().getSharedPreferences(PRE_FOLDER_KEY, Context.MODE_PRIVATE);
        return sp.getInt(packageName, FOLDER_DESKTOP);
    }

    /**
     * 移动应用到指定文件夹
     * @param appBean 应用
     * @param folderBean 文件夹
     */
    public FolderBean moveAppToFolder(AppBean appBean, FolderBean folderBean) {
        // The choice is saved first and the maps are rebuilt from it. For example, saving pkg→2
        // puts a non-system app into list 2 on reload. A system app still lands in FOLDER_SYSTEM.
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putInt(appBean.pkg, folderBean.folderIndex);
        spEdit.commit();
        reloadPackageInfos();
        List<AppBean> appsInFolder = Collections.unmodifiableList(folderToAppMap.get(folderBean.folderIndex));
        // The label passed in is reused, and the event id is looked up by that label.
        return FolderBean.fromFolderInfo(folderBean.folderIndex, folderBean.label, appsInFolder, folderNameToEventId.get(folderBean.label));
    }

    /**
     * Reloads, and if the package landed in no list, removes any folder entry stored for it.
     */
    public void afterAppInstalled(String packageName) {
        reloadPackageInfos();
        boolean containsKey = appToFolderMap.containsKey(packageName);
        if (!containsKey) {
            sp.edit().remove(packageName).commit();
        }
    }

    /**
     * Creates the list for an index the first time an app is added to it.
     */
    private void addAppToFolder(int folderIndex, AppBean appBean) {
        List<AppBean> beanList;
        if (folderToAppMap.containsKey(folderIndex)) {
            beanList = folderToAppMap.get(folderIndex);
        } else {
            beanList = new ArrayList<>();
            folderToAppMap.put(folderIndex, beanList);
        }
        beanList.add(appBean);
    }

    @NonNull
    public void reloadPackageInfos() {
        long start = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> allAppsInstalled = packageManager.getInstalledPackages(0);
        // The "data" file holds each app's open count, keyed by package name.
        SharedPreferences dataPreference = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String myPkgName = context.getPackageName();

        // New maps are built on every call, so FolderBeans handed out earlier keep the old lists.
        folderToAppMap = initFolderToAppMap();
        appToFolderMap = new HashMap<>();
        pkgToAppBeanMap = new HashMap<>();

        for (int i = 0; i < allAppsInstalled.size(); i++) {
            PackageInfo packageInfo = allAppsInstalled.get(i);
            // The launcher's own package is never listed.
            if (packageInfo.applicationInfo.packageName.equals(myPkgName)) {
                continue;
            }
            AppBean appBean = null;
            // An app is a system app when ApplicationInfo.FLAG_SYSTEM is set in its flags.
            boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0? false:true;
            if(!isSystemApp){ //正常三方应用投放到普通桌面文件夹
                int folderIndex = getFolderIndex(packageInfo.packageName);
                appBean = AppBean.fromPackageInfo(
                        packageInfo.packageName,
                        packageInfo.applicationInfo.loadIcon(packageManager),
                        packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                        folderIndex, false);
                appBean.setOpenNum(dataPreference.getInt(packageInfo.packageName, 0));
                // A desktop app must have both a launch intent and a resolvable launcher activity.
                // Apps in named folders are added without that check.
                if(folderIndex == FOLDER_DESKTOP){ //不要激活的应用隐藏
                    if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setPackage(packageInfo.packageName);
                        ResolveInfo retComp = context.getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA);
                        if (retComp != null) {
                            addAppToFolder(folderIndex, appBean);
                            appToFolderMap.put(packageInfo.packageName, folderIndex);
                        }
                    }
                }else {
                    addAppToFolder(folderIndex, appBean);
                    appToFolderMap.put(packageInfo.packageName, folderIndex);
                }
            } else { //可启动的系统应用放入系统应用文件夹
                if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageInfo.packageName);
                    ResolveInfo retComp = context.getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA);
                    if (retComp != null) {
                        // The stored index is kept only on the bean; a system app is always added
                        // to FOLDER_SYSTEM.
                        int folderIndex = getFolderIndex(packageInfo.packageName); //保留之前移动文件夹
                        appBean = AppBean.fromPackageInfo(
                                packageInfo.packageName,
                                packageInfo.applicationInfo.loadIcon(packageManager),
                                packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                                folderIndex, true);
                        addAppToFolder(FOLDER_SYSTEM, appBean);
                        appToFolderMap.put(packageInfo.packageName, FOLDER_SYSTEM);
                    }
                }
            }
            if (appBean != null) {
                pkgToAppBeanMap.put(appBean.pkg, appBean);
            }
            // This is a plain substring match on the package name.
            if (packageInfo.packageName.contains("setting")
                    && packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                systemSettingPackageInfo = packageInfo;
            }
        }
        try {
            List<AppBean> appsOnDesktop = folderToAppMap.get(FOLDER_DESKTOP);
            if (appsOnDesktop != null) {
                // Sorts the internal desktop list in place by open count, highest first. For
                // example, counts 5, 0 and 12 end up ordered 12, 5, 0.
                Collections.sort(appsOnDesktop, new Comparator<AppBean>() {
                    @Override
                    public int compare(AppBean o1, AppBean o2) {
                        return o2.getOpenNum().compareTo(o1.getOpenNum());
                    }
                });
            }
            // The listener receives the internal desktop list itself, not a copy.
            if(listener != null){ //热门应用刷新
                listener.OnDesktopAppsUpdate(appsOnDesktop);
            }
        } catch (Exception e) {
            LogCollector.reportError(context, e);
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        Log.d(TAG, "reload cost :" + Long.toString(end - start));
    }

    public PackageInfo getSystemSettingPackageInfo() {
        return systemSettingPackageInfo;
    }

    public FolderBean getFolder(int folderIndex) {
        // The name comes from getFolderName, and the event id is null for any name not in the map.
        String folderName = getFolderName(folderIndex);
        List<AppBean> appList = Collections.unmodifiableList(folderToAppMap.get(folderIndex));
        return FolderBean.fromFolderInfo(folderIndex, folderName, appList, folderNameToEventId.get(folderName));
    }
}
