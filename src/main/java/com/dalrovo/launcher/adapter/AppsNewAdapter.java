/*
 * Feeds the launcher's desktop grid with one flat list of LaunchBean items: FolderManager folders,
 * a memory-clean tile, the desktop apps passed in, and system-launcher, system-folder and USB
 * tiles. refreshData builds that list and swaps it in on the UI thread. getView reads it by
 * position, picking a holder by item type when a view is first made and then filling the icon by
 * type. Until the first swap the list is empty, so getCount returns 0.
 */
package com.dalrovo.launcher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.view.LauncherItemViewHolder;
import com.dalrovo.log.LogCollector;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewHolder", "InflateParams"})
public class AppsNewAdapter extends BaseAdapter {

    // dataSp holds mUpanList_num, which decides the USB tile; spGeneral holds go_back, which
    // decides the system-launcher tile.
    private final SharedPreferences dataSp;
    private final SharedPreferences spGeneral;
    private Activity activity;
    private FolderManager folderManager;
    private List<AppBean> appsOnDesktop;
    private ArrayList<LaunchBean> launchBeanList;

    private Handler handler;
    private int col = 3;

    public AppsNewAdapter(Activity activity, List<AppBean> list, Handler handler) {
        this.activity = activity;
        // The list is held by reference, so changes to it show up on the next refreshData.
        appsOnDesktop = list;
        dataSp = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        spGeneral = activity.getSharedPreferences("general_file", Context.MODE_PRIVATE);
        launchBeanList = new ArrayList<>();
        folderManager = FolderManager.getInstance(activity);
        this.handler = handler;
    }

    // Reloads package info in FolderManager first, so the rebuilt folders use the fresh data.
    public void datachange() {
        folderManager.reloadPackageInfos();
        refreshData();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            int viewType = getItemViewType(position);
            LauncherItemViewHolder viewHolder;
            // A recycled view keeps the holder made for its type. This works because the list
            // hands back only views of the same getItemViewType.
            if (convertView == null) {

                RelativeLayout rlAppView = new RelativeLayout(activity);
                // Only folders get a folder holder; every other type uses the app icon holder.
                // Types with no case below show only their label.
                switch (viewType) {// 根据不同类型创建应用图标
                    case LaunchBean.TYPE_FOLDER: // 文件夹
                        viewHolder = LauncherItemViewHolder.createFolderIconViewHolder(activity, rlAppView);
                        break;

                    case LaunchBean.TYPE_CLEAN_MEM: // 内存清理
                        viewHolder = LauncherItemViewHolder.createAppIconViewHolder(activity, rlAppView);
                        break;

                    default:
                        viewHolder = LauncherItemViewHolder.createAppIconViewHolder(activity, rlAppView);
                        break;
                }
                convertView = rlAppView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LauncherItemViewHolder) convertView.getTag();
            }

            LaunchBean launcherItem = launchBeanList.get(position);
            viewHolder.launcherItem = launcherItem;
            viewHolder.tvAppName.setText(launcherItem.label);

            // The casts follow the type: TYPE_APP items must be AppBean and TYPE_FOLDER items
            // FolderBean. A mismatch throws ClassCastException, which the catch reports, and the
            // partly bound view is still returned.
            switch (viewType) {//对图标进行配置
                case LaunchBean.TYPE_APP:
                    AppBean appBean = (AppBean) launcherItem;
                    viewHolder.loadAppIcon(appBean.icon, appBean.pkg, handler);
                    break;
                case LaunchBean.TYPE_FOLDER: // 文件夹
                    FolderBean folderBean = (FolderBean) launcherItem;
                    viewHolder.drawFolderIcon(folderBean.appsInFolder, handler);
                    break;
                case LaunchBean.TYPE_USB: // U盘
                    viewHolder.setAppIcon(R.drawable.usb_stick);
                    break;
                case LaunchBean.TYPE_CLEAN_MEM: // 内存清理
                    viewHolder.icon.setImageResource(R.drawable.ic_loading_spinner);
                    break;
                case LaunchBean.TYPE_SYSTEM_LAUNCHER: // 系统桌面
                    viewHolder.icon.setImageResource(R.drawable.ic_app_list_system);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Errors are reported to LogCollector and the view is returned anyway.
            LogCollector.reportError(activity, e);
            e.printStackTrace();
        }

        return convertView;
    }

    // Replaces the list only when one is already held. The grid shows it after the next
    // refreshData.
    public void setList(List<AppBean> list) {
        if (appsOnDesktop != null) {
            this.appsOnDesktop = list;
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // The order of the adds fixes the grid positions: folders, memory clean, desktop apps,
        // system launcher, system folder, USB. The system folder is left out of the first loop.
        // The new list is built aside and swapped in with the notify on the UI thread, so this may
        // run on another thread while the grid reads the old one.
        if (launchBeanList != null) {
            // This local list shadows the field, and the field is assigned only inside the
            // runnable below.
            final ArrayList<LaunchBean> launchBeanList = new ArrayList<>();
            List<FolderBean> folderList = folderManager.getFolderList();
            for (FolderBean folderBean : folderList) {
                if (folderBean.folderIndex != FolderManager.FOLDER_SYSTEM) {
                    launchBeanList.add(folderBean);
                }
            }

            LaunchBean memCleanBean = LaunchBean.buildLaunchBean(LaunchBean.TYPE_CLEAN_MEM, "内存清理", true, FolderManager.FOLDER_DESKTOP);
            launchBeanList.add(memCleanBean);

            for (AppBean launchBean : appsOnDesktop) {
                launchBeanList.add(launchBean);
            }

            // 系统桌面
            if (!spGeneral.getBoolean("go_back", true)) {
                LaunchBean systemLauncherBean = LaunchBean.buildLaunchBean(LaunchBean.TYPE_SYSTEM_LAUNCHER, "系统桌面", false, FolderManager.FOLDER_DESKTOP);
                launchBeanList.add(systemLauncherBean);
            }
            // 系统文件夹
            launchBeanList.add(folderManager.getSystemFolder());

            // mUpanList_num defaults to 0, so the USB tile appears only for a positive stored
            // count.
            if (dataSp.getInt("mUpanList_num", 0) > 0) {
                LaunchBean usbStickBean = LaunchBean.buildLaunchBean(LaunchBean.TYPE_USB, "U盘", false, FolderManager.FOLDER_DESKTOP);
                launchBeanList.add(usbStickBean);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppsNewAdapter.this.launchBeanList = launchBeanList;
                    notifyDataSetChanged();
                }
            });
        }
    }


    public List<LaunchBean> getLaunchBeanList() {
        return launchBeanList;
    }

    @Override
    public int getItemViewType(int position) {

        // The bean's type is used as the view type. With getViewTypeCount at 7, every type must
        // lie in 0 to 6.
        return launchBeanList.get(position).type;

    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getCount() {
        // Null-safe, so the grid may ask for the count before any list exists.
        return launchBeanList == null ? 0 : launchBeanList.size();
    }

    @Override
    public LaunchBean getItem(int position) {
        return launchBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
