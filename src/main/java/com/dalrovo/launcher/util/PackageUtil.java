/*
 * Launches other TV apps on the device's player, search and marketplace with intents, and
 * downloads and installs their APKs when they are missing. Entry points such as
 * startMessageThirdApp and jump2PlayerApp build an intent and check that an activity resolves
 * before they start it. When nothing resolves, they fall back to installThirdApp, or they fetch a
 * download URL from a JSON endpoint and then call installThirdApp. installThirdApp goes through
 * downloadSizeBefore, which reuses a local APK when its size matches the remote file. Otherwise it
 * queues the download through DownloadManager, and a DownloadWatcher installs the file or reports
 * the failure. The static downloadUrls set is shared by all of these paths and keeps the same URL
 * from being handled twice at once.
 */
package com.dalrovo.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.DownloadManager;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.notify.DataWatcher;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.bean.MessageIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtil {

    /**
     * URLs that currently have a download or a size check in progress. A URL is added in
     * downloadSizeBefore and removed on completion, on failure, or when the local APK already
     * matches. While it is present, further requests for that URL are ignored.
     */
    private static Set<String> downloadUrls = new HashSet<>();

    /**
     * Sends a GET to a fixed endpoint and reads the "dburl" string from the JSON object stored
     * under key "1". If that object is absent, nothing happens: there is no toast and no download.
     * Network errors and malformed JSON both show the same failure toast.
     */
    public static void downLoadDangbeiMarkApp(final Context context) {
        OkHttpManager.get((OkHttpManager.Param[]) null, "http://api.znds.com/openapi/tjlist_tv.php", new OkHttpManager.OkHttpCallback() {

            @Override
            public void onError(String err) {
                Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response).optJSONObject("1");
                    if (jsonObject1 != null) {
                        String dangbeimarkUrl = jsonObject1.optString("dburl");
                        // The one URL is passed three times, so it is also the default package
                        // name and the reurl of the DownloadEntry built in downloadSizeBefore.
                        installThirdApp(context, dangbeimarkUrl, dangbeimarkUrl, dangbeimarkUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Sends a POST to a fixed endpoint and hands the "appurl" value from the response to
     * installThirdApp. Errors show the failure toast, as in downLoadDangbeiMarkApp.
     */
    public static void downLoadKuaisou(final Context context) {

        OkHttpManager.post(null, "http://www.niuaniua.com/api/updatesou.php", new OkHttpManager.OkHttpCallback() {

            @Override
            public void onError(String err) {
                Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    String kuaiSouDownLoadUrl = new JSONObject(response).optString("appurl");
                    installThirdApp(context, kuaiSouDownLoadUrl, kuaiSouDownLoadUrl, kuaiSouDownLoadUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Sends a POST to the URL the caller gives and installs from the response's "downurl" field.
     * jump2PlayerApp calls it with a different endpoint id for each app.
     */
    public static void downLoadMoreTv(final Context context, String downUrl) {

        OkHttpManager.post(null, downUrl, new OkHttpManager.OkHttpCallback() {

            @Override
            public void onError(String err) {
                Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    String moreTvDownLoadUrl = new JSONObject(response).optString("downurl");
                    installThirdApp(context, moreTvDownLoadUrl, moreTvDownLoadUrl, moreTvDownLoadUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * The observer is registered before the entry is added, so it is already listening when the
     * manager starts reporting status for this URL. Each call registers a new watcher, and that
     * watcher removes itself once it reaches a final status.
     */
    private static void downloadAPP(Context context, String url, WindowManagerUtils windowManagerUtils, View view, boolean showAtBottom, DownloadEntry entry) {
        windowManagerUtils.showOrHideView(view, showAtBottom);
        DownloadManager.getInstance(context).addObserver(new DownloadWatcher(context, url, windowManagerUtils, view));
        DownloadManager.getInstance(context).add(entry);
    }

    /**
     * Listens to all DownloadManager updates and acts only on the entry whose URL matches downurl.
     * It owns the cleanup for that URL: it unregisters itself, releases the URL from downloadUrls
     * and hides the overlay view.
     */
    static final class DownloadWatcher extends DataWatcher {

        final Context context;
        final String downurl;
        final WindowManagerUtils windowManagerUtils;
        /**
         * The overlay shown by downloadAPP; the single-argument showOrHideView call hides it
         * again.
         */
        final View tvMessage;

        DownloadWatcher(Context context, String downurl, WindowManagerUtils windowManagerUtils, View tvMessage) {
            this.context = context;
            this.downurl = downurl;
            this.windowManagerUtils = windowManagerUtils;
            this.tvMessage = tvMessage;
        }

        @Override
        public void notifyUpdate(DownloadEntry entry) {
            // Each watcher follows its own download only.
            if (!downurl.equals(entry.url)) {
                return;
            }
            switch (entry.status) {
                case completed:
                    // The order of cleanup matters. The watcher is unregistered first so later
                    // updates cannot run this block twice. The URL is then freed so a later
                    // request can retry, and the overlay is removed before the installer is
                    // started.
                    DownloadManager.getInstance(context).removeObserver(this);
                    downloadUrls.remove(downurl);
                    windowManagerUtils.showOrHideView(this.tvMessage);
                    // 下载完成,直接安装
                    AndroidUtil.installNormal(context, DownloadConfig.getConfig().getDownloadFile(entry.url, context), null);
                    break;
                // All of these statuses, including resumed and paused, are treated as a failed
                // download. Each ends the tracking and shows the failure toast.
                case resumed:
                case cancelled:
                case error:
                case idle:
                case paused:
                case pauseding:
                    Toast.makeText(context, "下载插件失败，请检查您的网络或稍后重试", Toast.LENGTH_SHORT).show();
                    DownloadManager.getInstance(context).removeObserver(this);
                    downloadUrls.remove(downurl);
                    windowManagerUtils.showOrHideView(this.tvMessage);
                    break;
                // Any status not listed, such as progress updates, leaves the watcher registered
                // and the overlay visible.
                default:
                    break;
            }

        }

    }

    /**
     * Starts at most one install flow per URL. It builds a DownloadEntry and looks for an APK
     * already stored for it. With no local file, or with no network, it downloads at once.
     * Otherwise it first compares the remote file size with the local file.
     */
    private static void downloadSizeBefore(final Context context, final String downurl, String defaultPackageName, final String reurl, final WindowManagerUtils windowManagerUtils, final View tvMessage, boolean showAtBottom) {
        // A repeated request for a URL that is still in progress is dropped silently: no overlay
        // and no toast.
        if (!downloadUrls.contains(downurl)) {
            downloadUrls.add(downurl);
            String defaultName = AppManager.getFileName(downurl);
            // The file name taken from the URL fills the four name-like fields of the entry. The
            // package name and reurl are passed through unchanged.
            final DownloadEntry entry = new DownloadEntry(defaultName, downurl, defaultName, defaultName, defaultName, defaultPackageName, reurl);
            final File localApp = DownloadAppNewStatusUtils.getLocalApp(context, entry);
            // 本地没有安装包或网络不可用时直接下载，否则先比较安装包大小
            if (localApp == null || !NetworkUtil.isNetworkAvailable()) {
                downloadAPP(context, downurl, windowManagerUtils, tvMessage, showAtBottom, entry);
            } else {
                // The size query runs asynchronously, and the URL stays in downloadUrls while it
                // runs, so repeated taps during the check are ignored.
                OkHttpManager.getFileSizeFromUrl(downurl, new OkHttpManager.SizeCallback() {
                    
                    @Override
                    public void onDownloadError(String message) {
                        // If the size cannot be read, the code downloads again rather than
                        // trusting the local file.
                        downloadAPP(context, downurl, windowManagerUtils, tvMessage, showAtBottom, entry);
                    }
                    
                    @Override
                    public void ongetFileSeize(long fileSize) {
                        // Example: the remote size is 5242880 bytes and the local file is 5000000
                        // bytes, so they differ and the APK is downloaded again. With equal sizes
                        // the local file is installed instead. No watcher will exist in that case,
                        // so the URL is released here.
                        if (fileSize != localApp.length()) {
                            downloadAPP(context, downurl, windowManagerUtils, tvMessage, showAtBottom, entry);
                        }else {
                            downloadUrls.remove(downurl);
                            // 包大小一致，直接安装
                            AndroidUtil.installNormal(context, localApp, null);
                        }
                        
                    }
                });

            }
        }
    }

    // 获取本机所有的支持的app
    public static ArrayList<String> getAppCanOpen(Context context, Intent intent) {
        ArrayList<String> packageName = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo != null) {
                    packageName.add(resolveInfo.activityInfo.packageName);
                }
            }
        }
        return packageName;
    }

    /**
     * Package names of every installed package, in the order returned for ALL_APP, with no
     * filtering.
     */
    public static List<String> getInstalledPackageNames() {
        List<PackageInfo> packageInfos = PackageUtil.getInstalledPackages(PackageType.ALL_APP);
        List<String> packageNames = new ArrayList<String>();
        for (int i = 0; i < packageInfos.size(); i++)
            packageNames.add(packageInfos.get(i).packageName);
        return packageNames;
    }

    /**
     * Filters the installed packages by type. ALL_APP returns the platform list itself, while the
     * other types build a new list. SYSTEM_APP and THIRD_APP keep only apps that have both a
     * launch intent and a resolvable MAIN/LAUNCHER activity.
     */
    public static List<PackageInfo> getInstalledPackages(PackageType type) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        List<PackageInfo> installedPackages = ZMApplication.getInstance().getPackageManager().getInstalledPackages(0);
        switch (type) {
        case ALL_APP:
            return installedPackages;
        case SYSTEM_APP:
            // System apps are those with FLAG_SYSTEM set. Both launch checks must pass, and if
            // resolveActivity returns null the package is skipped.
            for (PackageInfo p : installedPackages)
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    // 过滤掉没有启动界面的应用
                    if (ZMApplication.getInstance().getPackageManager().getLaunchIntentForPackage(p.packageName) != null) {
                        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
                        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                        launcher.setPackage(p.packageName);
                        ResolveInfo ri = ZMApplication.getInstance().getPackageManager().resolveActivity(launcher, PackageManager.GET_META_DATA);
                        if (ri == null)
                            continue;
                        packages.add(p);
                    }
            break;
        case THIRD_APP:
            // Mirrors SYSTEM_APP with FLAG_SYSTEM cleared, and reuses one PackageManager reference
            // for the loop.
            PackageManager pm = ZMApplication.getInstance().getPackageManager();
            for (PackageInfo p : installedPackages)
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    // 过滤掉没有启动界面的应用
                    if (pm.getLaunchIntentForPackage(p.packageName) != null) {
                        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
                        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                        launcher.setPackage(p.packageName);
                        ResolveInfo ri = pm.resolveActivity(launcher, PackageManager.GET_META_DATA);
                        if (ri == null)
                            continue;
                        packages.add(p);
                    }
            break;
        case SDCARD_APP:
            // Apps installed on external storage, kept with no launcher check.
            for (PackageInfo p : installedPackages)
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
                    packages.add(p);
            break;
        default:
            break;
        }
        return packages;
    }

    // 用包名获取packageInfo
    public static PackageInfo getPackageInfoByPackageName(String packageName) {
        PackageInfo packageInfo = null;
        PackageManager pm = ZMApplication.getInstance().getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    // 获取APk版本号
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Maps entry.downurl to the download URL, entry.reurl to the default package name and
     * entry.reurl2 to the reurl of the DownloadEntry.
     */
    public static void installThirdApp(Context context, MessageIndex entry) {
        installThirdApp(context, entry.downurl, entry.reurl, entry.reurl2);
    }

    /**
     * Variant that takes an overlay view, window helper and bottom placement from the caller. A
     * null downurl does nothing.
     */
    public static void installThirdApp(Context context, WindowManagerUtils wm, View tvMessage, boolean showV, final String downurl, String defaultPackageName2, final String reurl) {

        if (downurl != null) {
            downloadSizeBefore(context, downurl, defaultPackageName2, reurl, wm, tvMessage, showV);
        }
    }

    public static void installThirdApp(Context context, String downurl, String defaultPackageName2, final String reurl) {

        if (downurl != null) {

            WindowManagerUtils windowManagerUtils = new WindowManagerUtils(context);

            TextView tvMessage = new TextView(context);
            tvMessage.setTextSize(Axis.scaleTextSize(28));
            tvMessage.setTextColor(Color.WHITE);
            tvMessage.setText("正在下载所需插件，请稍等...");
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.setPadding(Axis.scale(20), Axis.scale(30), Axis.scale(20), Axis.scale(30));
            tvMessage.setBackgroundResource(R.drawable.gray_shape);
            downloadSizeBefore(context, downurl, defaultPackageName2, reurl, windowManagerUtils, tvMessage, false);

        }

    }

    // 判断指定包名应用是否存在
    public static boolean isAppExist(Context context, String packageName) {
        if (packageName != null) {
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            if (pinfo != null) {
                for (PackageInfo pi : pinfo) {
                    if (packageName.equalsIgnoreCase(pi.packageName))
                        return true;
                }

            }
        }

        return false;
    }

    // 当电视没有安装当贝市场时尝试安装当贝市场，并启动
    private static boolean jump2DalviNoApp(Context context, String classname, MessageIndex entry) {
        try {
            Intent intent = new Intent();
            // A null classname throws here; the catch below turns that into the launch-failure
            // toast.
            intent.setAction(classname.trim());

            if (entry != null && entry.url != null)
                intent.putExtra("url", entry.url.trim());

            intent.putExtra("transfer", "XXXX");
            // This extra is added only for the theme action.
            if ("com.dalvino.action.act.theme".equalsIgnoreCase(classname)) {
                intent.putExtra("zhuanti_feilei", false);
            }

            intent.setPackage("com.dalvino");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Resolving before starting means a missing target leads to the install fallback
            // instead of a thrown ActivityNotFoundException.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                context.startActivity(intent);
                return true;
            } else {
                if (entry != null && entry.downurl != null)
                    installThirdApp(context, entry);
                else {
                    downLoadDangbeiMarkApp(context);
                }
            }
        } catch (Exception a) {
            Toast.makeText(context, "启动应用程序失败！", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Passes entry.url as the extras string and entry.downurl as the download URL to the
     * four-argument form.
     */
    private static boolean jump2KuaisouApp(Context context, String classname, MessageIndex entry) {
        return jump2KuaisouApp(context, classname, entry.url, entry.downurl);
    }

    // 当电视没有安装快搜时尝试安装快搜，并启动
    private static boolean jump2KuaisouApp(Context context, String classname, String pathPlay, String downurl) {
        return startAppWithPackageClassName(context, "com.tv.kuaisou", classname, pathPlay, downurl, null, null);
    }

    // 跳转到对应的播放应用播放
    public static boolean jump2PlayerApp(Context context, MessageIndex entry) {

        if (entry == null || entry.packname == null)
            return false;

        try {
            Intent intent = null;

            if ("net.myvst.v2".equalsIgnoreCase(entry.packname)) {
                intent = new Intent("myvst.intent.action.MediaDetail");
                intent.setPackage(entry.packname);
                intent.putExtra("uuid", entry.url);
                intent.putExtra("go_to_detial", "go_to_detial");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.fun.tv")) {

                ComponentName componentName = new ComponentName("com.fun.tv", "org.cocos2dx.javascript.AppActivity");
                intent = new Intent();
                intent.setComponent(componentName);
                Bundle mediaInfo = new Bundle();
                mediaInfo.putString("mediaUrl", entry.url);
                mediaInfo.putString("act", "com.tv.kuaisou.FindAppsActivity");
                mediaInfo.putString("pac", "com.tv.kuaisou");
                intent.putExtra("mediaInfo", mediaInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.luxtone.tuzi3")) {

                intent = new Intent();
                intent.setComponent(new ComponentName("com.luxtone.tuzi3", "com.luxtone.tuzi3.activity.Main"));
                intent.putExtra("page", "com.luxtone.tuzi3.page.detail.MediaDetailPage");
                intent.putExtra("mediaId", entry.url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.moretv.android")) {
                intent = new Intent();
                intent.setAction("moretv.action.applaunch");
                Bundle bundle = new Bundle();
                bundle.putString("Data", entry.url);
                bundle.putInt("ReturnMode", 0);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.tv.filemanager")) {
                // This is null when the package is not installed, which sends control to the fetch
                // fallback after the chain.
                intent = context.getPackageManager().getLaunchIntentForPackage("com.tv.filemanager");
            } else if (entry.packname.equals("cn.com.wasu.main")) {
                intent = new Intent("com.wasuali.action.programinfo");
                // entry.url must be a decimal integer here. Any other text throws
                // NumberFormatException, which the outer catch turns into the failure toast.
                intent.putExtra("Id", Integer.parseInt(entry.url));
                intent.putExtra("Domain", "");
                intent.putExtra("IsFavorite", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.cibn.tv")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cykew://detail?showid=" + entry.url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.ktcp.video")) {
                intent = new Intent("com.tencent.qqlivetv.open");
                intent.putExtra("pull_from", "101000");
                intent.putExtra("action", "1");
                intent.setPackage("com.ktcp.video");
                intent.putExtra("cover_id", entry.url);
                intent.putExtra("version", "1");
                intent.putExtra("episode_idx", "0");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("cn.beevideo")) {

                intent = new Intent("com.mipt.videohj.intent.action.VOD_DETAIL_ACTION");
                intent.putExtra("videoId", entry.url);
                intent.putExtra("channeled", "2");
                intent.putExtra("pipelId", "3");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("cn.cibntv.ott")) {
                intent = new Intent();
                intent.setComponent(new ComponentName("cn.cibntv.ott", "cn.cibntv.ott.Bootloader"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("action", "OPEN_DETAIL");
                intent.putExtra("actionParam", "{\"id\":\"" + entry.url + "\"}");
            } else if (entry.packname.equals("com.sohuott.tv.vod")) {
                // entry.url holds cid, vid and sid separated by "&". For "2&9001&55" the values
                // are cid 2, vid 9001 and sid 55, and "2&&55" gives vid 0. Fewer than three parts,
                // or a non-numeric cid, throws and ends in the failure toast.
                String[] splites = entry.url.split("&");
                intent = new Intent();
                intent.setAction("com.sohuott.tv.action.VIDEO");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putInt("cid", Integer.valueOf(splites[0]));
                bundle.putLong("vid", TextUtil.isEmpty(splites[1]) ? 0 : Long.valueOf(splites[1]));
                bundle.putLong("sid", TextUtil.isEmpty(splites[2]) ? 0 : Long.valueOf(splites[2]));
                intent.putExtras(bundle);
                intent.putExtra("fee", false);
            } else if (entry.packname.equals("com.molitv.android")) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.molitv.android", "com.molitv.android.activity.LauncherActivity");
                intent.setComponent(cn);
                intent.putExtra("appName", "com.tv.kuaisou");
                intent.putExtra("type", 1);
                intent.putExtra("value", entry.url);
            } else if (entry.packname.equals("com.gitvdemo.video")) {
                intent = new Intent("com.gitvdemo.video.action.ACTION_DETAIL");
                Bundle bundle = new Bundle();
                bundle.putString("playInfo", entry.url);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (entry.packname.equals("tvfan.tv")) {
                intent = new Intent();
                intent.setComponent(new ComponentName("tvfan.tv", "tvfan.tv.Bootloader"));
                intent.putExtra("programSeriesId", entry.url);
                intent.putExtra("actName", "OPEN_DETAIL");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equals("com.yusi.app.mv4tv")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jufeng://mv/detail?id=" + entry.url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (entry.packname.equalsIgnoreCase("com.tv.topnews")) {
                intent = new Intent("com.tvnews.detail");
                intent.putExtra("isMessage", true);
                intent.putExtra("newsId", entry.url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("com.ktcp.video".equalsIgnoreCase(entry.packname)) {
                // 腾讯视频跳转
                intent = new Intent("com.tencent.qqlivetv.open");
                if (entry.url != null) {
                    String[] split = entry.url.split("&");
                    if (split.length > 4) {
                        intent.putExtra("pull_from", split[0]);
                        intent.putExtra("action", split[1]);
                        intent.setPackage("com.ktcp.video");
                        intent.putExtra("cover_id", split[2]);
                        intent.putExtra("version", split[3]);
                        intent.putExtra("episode_idx", split[4]);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }

            // A resolvable intent is started. Otherwise the code installs from entry.downurl when
            // present, and if there is none, two packages get an endpoint-based download. Every
            // path except the successful start returns false.
            if (intent != null) {
                if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    context.startActivity(intent);
                    return true;
                } else if (entry.downurl != null) {
                    installThirdApp(context, entry);
                } else if (entry.packname.equals("com.moretv.android")) {
                    downLoadMoreTv(context, "http://api.znds.com/openapi/view.php?id=13");
                }
            } else if (entry.packname.equals("com.tv.filemanager")) {
                downLoadMoreTv(context, "http://api.znds.com/openapi/view.php?id=1400");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "启动应用程序失败！", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Plays path_play in the hard-coded app only when its version code is at least 60. Example:
     * when the app is missing, the version is -1, which is below 60. In that case the app is
     * installed only if download is true, and the method returns false. The result is true only
     * after startActivity returns.
     */
    public static boolean playWithKuaisouDownload(Context context, String path_play, boolean download, String downurl1, String downurl2, String reurl) {
        boolean flag = false;
        int kuaisouVersionCode = PackageUtil.getVersionCode(context, "com.tv.kuaisou");
        if (kuaisouVersionCode < 60) {
            if (download)
                PackageUtil.installThirdApp(context, downurl1, downurl2, reurl);
        } else {
            try {
                Intent intent = new Intent("com.tv.kuaisou.VideoActivity");
                intent.setPackage("com.tv.kuaisou");
                intent.putExtra("play_url", path_play);
                Log.d("PackageUtil", "kuaisou_path_play---" + path_play);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Resolving first lets an installed version that lacks this action still fall back
                // to installing.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    context.startActivity(intent);
                    flag = true;
                } else if (download) {
                    PackageUtil.installThirdApp(context, downurl1, downurl2, reurl);
                }
            } catch (Exception a) {
                a.printStackTrace();
                if (download)
                    PackageUtil.installThirdApp(context, downurl1, downurl2, reurl);
            }
        }
        return flag;
    }

    /**
     * Uses className as the intent action and parses the classname string into extras of the form
     * "key=value&key=value". Values equal to true or false, ignoring case, become booleans, and
     * everything else stays a string. Example: "id=42&full=TRUE&x" gives id "42" and full true,
     * and x is skipped because it has no "=". Only the text between the first and second "=" is
     * kept as the value.
     */
    private static boolean startAppWithPackageClassName(Context context, String packageName, String className, String classname, String downurl, String defaultPackageName2, String reurl) {
        try {
            Intent intent = new Intent(className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            if (!TextUtils.isEmpty(classname)) {
                String[] splite = classname.trim().split("&");
                for (String strSub : splite) {
                    String[] value = strSub.split("=");

                    if (value.length > 1) {
                        String name = value[0];
                        String val = value[1];
                        if ("false".equalsIgnoreCase(val)) {
                            intent.putExtra(name, false);
                        } else if ("true".equalsIgnoreCase(val)) {
                            intent.putExtra(name, true);
                        } else
                            intent.putExtra(name, val);
                    }
                }
            }
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
                return true;
            } else {
                // Without a download URL, only the hard-coded package gets a fallback download
                // through downLoadKuaisou; for other packages nothing further happens.
                if (downurl == null) {
                    if ("com.tv.kuaisou".equals(packageName)) {
                        downLoadKuaisou(context);
                    }
                } else
                    installThirdApp(context, downurl, defaultPackageName2, reurl);
            }
        } catch (Exception a) {
            Toast.makeText(context, "启动应用程序失败！", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Selects the filter applied by getInstalledPackages.
     */
    public static enum PackageType {
        ALL_APP, SYSTEM_APP, THIRD_APP, SDCARD_APP,
    }

    /**
     * Tries to open the package by its launch intent and starts an install only if that fails. It
     * returns false whenever the install path is taken.
     */
    public static boolean startAppWithPackageAndDownload(Context context, String defaultPackageName1, String downurl, String defaultPackageName2, String reurl) {
        if (startAppWithPck(context, defaultPackageName1))
            return true;
        installThirdApp(context, downurl, defaultPackageName2, reurl);
        return false;
    }

    /**
     * Returns false when the package has no launch intent or the start throws; the exception is
     * only logged.
     */
    public static boolean startAppWithPck(Context context, String packageName) {
        try {
            Intent intentApp = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intentApp != null) {
                context.startActivity(intentApp);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps path codes "1" to "5" to activity actions, where "4" and "5" lead to the same action.
     * Any other code returns false without trying to launch anything.
     */
    public static boolean startKuaisouApp(Context context, String path, String tags, String downurl) {
        boolean havaKuaisou = false;
        switch (path) {
        case "1":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.VideoActivity", tags, downurl);
            break;
        case "2":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.AlbumActivity", tags, downurl);
            break;
        case "3":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.DetailActivity", tags, downurl);
            break;
        case "4":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.VideosActivity", tags, downurl);
            break;
        case "5":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.VideosActivity", tags, downurl);
            break;
        default:
            break;
        }
        return havaKuaisou;
    }

    /**
     * Dispatches on entry.classname. Code "0" goes to the player intents, "1" to "5" and "9" to
     * jump2KuaisouApp, "6" to "8" to jump2DalviNoApp, and "-1" to startUnKownApp. Unknown codes
     * return false.
     */
    public static boolean startMessageThirdApp(Context context, MessageIndex entry) {
        if (entry == null)
            return false;
        boolean havaKuaisou = false;
        switch (entry.classname) {
        case "0": // 播放
            havaKuaisou = jump2PlayerApp(context, entry);
            break;
        case "1": // 快搜-播放
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.VideoActivity", entry);
            break;
        case "2": // 快搜-专辑
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.AlbumActivity", entry);
            break;
        case "3": // 快搜-专辑至详情
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.DetailActivity", entry);
            break;
        case "4":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.VideosActivity", entry);
            break;
        case "5":
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.VideosActivity", entry);
            break;
        case "6": // 当贝-详情
            havaKuaisou = jump2DalviNoApp(context, "com.dalvino.action.act.detail", entry);
            break;
        case "7": // 当贝-专题
            havaKuaisou = jump2DalviNoApp(context, "com.dalvino.action.act.theme", entry);
            break;
        case "8": // 当贝-搜索
            havaKuaisou = jump2DalviNoApp(context, "com.dalvino.action.act.search", entry);
            break;
        case "9": // 快搜-搜索
            havaKuaisou = jump2KuaisouApp(context, "com.tv.kuaisou.action.SearchActivity", entry);
            break;
        case "-1": // 非快搜非当贝的应用
            havaKuaisou = startUnKownApp(context, entry);
        default:
            break;
        }
        return havaKuaisou;

    }

    /**
     * Compares the installed version with entry.appcode as the minimum. Example: an appcode of
     * "120" with version 118 installed triggers an install and returns false. A missing app reads
     * as -1, so any non-negative appcode leads to an install. If appcode does not parse, the check
     * is skipped and the app is simply launched.
     */
    private static boolean startUnKownApp(Context context, MessageIndex entry) {
        try {
            int currVcode = getVersionCode(context, entry.packname);
            int minVcode = Integer.parseInt(entry.appcode);
            if (currVcode < minVcode) {// 判断是否需要更新
                installThirdApp(context, entry);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startAppWithPck(context, entry.packname);
    }
}
