/*
 * Shows menu entries, each a title paired with a numeric id, as cells of equal size. setData
 * supplies the pairs. When a row is first made, the title and background are sized from the
 * parent's CursorViewCallback width and height, and each bind writes the text and the entry's id
 * into the ViewHolder stored as the row's tag.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.CursorViewCallback;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {

    private List<Pair<String, Integer>> mData;
    private LayoutInflater mInflater;

    /**
     * No notification is sent here, so the list redraws only when the caller notifies it.
     */
    public void setData(List<Pair<String, Integer>> data) {
        this.mData = data;
    }

    public MenuListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Entries are not exposed through getItem; the menu id is read from the row's ViewHolder
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        CursorViewCallback cursorViewCallback = null;
        // The parent gives the cell size when it implements CursorViewCallback.
        if (parent instanceof CursorViewCallback) {
            cursorViewCallback = (CursorViewCallback) parent;
        }
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_menuview, null);
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.title.setTextSize(DensityUtil.scaleSize(30));
            holder.title.setGravity(Gravity.CENTER);
            // Title and background get the same width and height, so they overlap exactly. These
            // sizes are set only when the view is first inflated, and recycled rows keep them.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            params.width = cursorViewCallback.getItemWidth();
            params.height = cursorViewCallback.getItemHeight();
            holder.title.setLayoutParams(params);

            holder.background = convertView.findViewById(R.id.imgBackground);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            params1.width = cursorViewCallback.getItemWidth();
            params1.height = cursorViewCallback.getItemHeight();
            holder.background.setLayoutParams(params1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).first);
        // menuId is rewritten on every bind, so a recycled row carries the id of the entry it now
        // shows.
        holder.menuId = mData.get(position).second;
        return convertView;
    }

    /**
     * Stored as the row tag; menuId pairs the visible title with its id.
     */
    public final class ViewHolder {
        public TextView title;
        public View background;
        public int menuId;
    }

}
