/*
 * Shows launcher apps and folders as icon tiles in a grid of shortcuts. getView checks each
 * entry's type and reuses a recycled tile only if its holder was built for that type; otherwise it
 * builds a new RelativeLayout tile. App tiles get a title and an icon load, and folder tiles draw
 * their contained apps. The Handler given to the constructor is passed to each icon load and
 * folder draw. updateData swaps the list and refreshes the view.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.view.LauncherItemViewHolder;

import java.util.List;

public class ShortCutDialogAdapter extends BaseAdapter {
    public static final String TAG = ShortCutDialogAdapter.class.getSimpleName();
    private Context context;
    private List<? extends LaunchBean> dataList;
    private Handler handler;
    private FolderManager folderManager;
    private List<AppBean> sysAppList;

    public ShortCutDialogAdapter(Context context, List<? extends LaunchBean> dataList, Handler handler) {
        this.context = context;
        this.dataList = dataList;
        this.handler = handler;

        // The folder manager is fetched once here; nothing else in this class uses it.
        this.folderManager = FolderManager.getInstance(context);
    }

    public void updateData(List<? extends LaunchBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public LaunchBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types match the app and folder tiles, but reuse is still decided by comparing the
     * holder's icon type in getView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LaunchBean launchBean = dataList.get(position);
        LauncherItemViewHolder viewHolder = null;
        // Entries of any type other than app or folder get back the given convertView unchanged.
        if (launchBean.type == LaunchBean.TYPE_APP) {
            // 复用的view类型不是应用图标时重新创建
            if (convertView != null) {
                viewHolder = (LauncherItemViewHolder) convertView.getTag();
                if (viewHolder.getIconType() != LaunchBean.TYPE_APP) {
                    convertView = null;
                }
            }

            // Each new tile is given the fixed size passed to UIFactory before its holder is
            // created, and the holder is stored as the tile's tag for later reuse checks.
            if (convertView == null) {
                RelativeLayout rlAppView = new RelativeLayout(this.context);
                UIFactory.setRelativeLayoutMargin(rlAppView, 0, 0, 292, 232);
                viewHolder = LauncherItemViewHolder.createAppIconViewHolder(this.context, rlAppView);
                convertView = rlAppView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LauncherItemViewHolder) convertView.getTag();
            }

            viewHolder.setTitle(launchBean.label);
            // App entries must be AppBean instances, and folder entries must be FolderBean
            // instances, or the cast throws.
            AppBean appBean = (AppBean) launchBean;
            // An app with no icon keeps whatever icon the reused tile showed last.
            if (appBean.icon != null)
                viewHolder.loadAppIcon(appBean.icon, appBean.pkg, handler);
        } else if (launchBean.type == LaunchBean.TYPE_FOLDER) {
            // 复用的view类型不是文件夹图标时重新创建
            if (convertView != null) {
                viewHolder = (LauncherItemViewHolder) convertView.getTag();
                if (viewHolder.getIconType() != LaunchBean.TYPE_FOLDER) {
                    convertView = null;
                }
            }

            // A reused folder tile keeps the holder it read from the tag during the type check
            // above, so only new tiles need one created.
            if (convertView == null) {
                RelativeLayout rlFolderView = new RelativeLayout(this.context);
                UIFactory.setRelativeLayoutMargin(rlFolderView, 0, 0, 292, 232);
                viewHolder = LauncherItemViewHolder.createFolderIconViewHolder(this.context, rlFolderView);
                convertView = rlFolderView;
                convertView.setTag(viewHolder);
            }
            viewHolder.setTitle(launchBean.label);
            // The folder's app list and the handler are passed on so the holder can draw the
            // folder icon from the apps inside it.
            viewHolder.drawFolderIcon(((FolderBean) launchBean).appsInFolder, handler);
        }
        return convertView;
    }
}
