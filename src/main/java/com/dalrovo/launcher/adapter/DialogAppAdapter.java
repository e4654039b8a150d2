/*
 * Backs an app grid in a dialog: one cell per app in the list, plus a trailing "添加应用" cell.
 * getCount reports the list size plus one, and getView shows the add cell for any position at or
 * past the end of the list. setDataAndNotifyDataChanged swaps the list and redraws.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.view.LauncherItemViewHolder;

import java.util.List;

public class DialogAppAdapter extends BaseAdapter {

    private Context context;
    private List<AppBean> fApps;
    private static final String TAG = DialogAppAdapter.class.getSimpleName();
    private Handler handler;

    public DialogAppAdapter(Context context, List<AppBean> list, Handler handler) {
        this.context = context;
        this.fApps = list;
        this.handler = handler;
    }


    /**
     * Replaces the list and redraws in one call.
     */
    public void setDataAndNotifyDataChanged(List<AppBean> list) {
        this.fApps = list;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // The extra cell is the add-app entry, so an empty list still shows exactly one cell.
        return fApps.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        return fApps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Log.d(TAG, "position = " + position);
        LauncherItemViewHolder viewHolder;
        if (v == null) {
            RelativeLayout rlAppView = new RelativeLayout(context);
            // Each new cell is full width and 280 units tall after Axis.scaleY.
            AbsListView.LayoutParams convertViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Axis.scaleY(280));
            rlAppView.setLayoutParams(convertViewParams);
            viewHolder = LauncherItemViewHolder.createAppIconViewHolder(context, rlAppView);
            v = rlAppView;
            v.setTag(viewHolder);
        } else {
            viewHolder = (LauncherItemViewHolder) v.getTag();
        }

        // The add cell is bound before the list is read, so it never indexes past the end.
        if (position >= fApps.size()) {
            viewHolder.setAppIcon(R.drawable.bg_home_top_item_add);
            viewHolder.setTitle("添加应用");

        } else {
            AppBean appBean = fApps.get(position);
            viewHolder.setTitle(appBean.label);
            viewHolder.loadAppIcon(appBean.icon, "test", handler);
        }

        return v;
    }
}
