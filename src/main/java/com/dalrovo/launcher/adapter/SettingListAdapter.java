/*
 * Fills a settings menu shown in a CursorListView. Each entry holds a title and subtitle pair and
 * a menu id. Rows are inflated once and sized from the parent list's item width and height, and
 * their holder is kept in the view tag for reuse. Every getView binds the entry's text and stores
 * its menu id in the holder.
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
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.CursorListView;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {

	public final class ViewHolder {
		public TextView title;
		public TextView subTitle;
		public View background;
		public int menuId;
	}

	private LayoutInflater mInflater;
	/**
	 * For each entry, first.first is the title, first.second is the subtitle, and second is the
	 * menu id.
	 */
	private List<Pair<Pair<String, String>, Integer>> mData;

	/**
	 * Only replaces the list reference; the caller must call notifyDataSetChanged. It must also
	 * run before getCount, which reads the list size.
	 */
	public void setData(List<Pair<Pair<String, String>, Integer>> list) {
		mData = list;
	}

	public SettingListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return null;

	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CursorListView cvParentListView = null;
		
		// New rows take their width and height from the parent, so the parent is expected to be a
		// CursorListView.
		if (parent instanceof CursorListView) {
			cvParentListView = (CursorListView) parent;
		}
		
		if (convertView == null) {

			holder = new ViewHolder();

			// With no root, inflation gives the row itself no layout params. Its children still
			// get RelativeLayout params from the item layout, which the casts below rely on.
			convertView = mInflater.inflate(R.layout.item_settingview, null);
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.title.setTextSize(DensityUtil.scaleSize(30));
			holder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);			
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			rlp.width = cvParentListView.getItemWidth();
			rlp.height = cvParentListView.getItemHeight();
			holder.title.setLayoutParams(rlp);
			
			holder.subTitle = (TextView) convertView.findViewById(R.id.subText);
			holder.subTitle.setTextSize(DensityUtil.scaleSize(24));
			holder.subTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			rlp = (RelativeLayout.LayoutParams) holder.subTitle.getLayoutParams();
			rlp.setMargins(0, 0, Axis.scale(12), 0);
			
			holder.background = convertView
					.findViewById(R.id.imgBackground);
					
			rlp = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
			rlp.width = cvParentListView.getItemWidth();
			rlp.height = cvParentListView.getItemHeight();
			holder.background.setLayoutParams(rlp);
						
			View arrow = convertView.findViewById(R.id.arrow);	
			rlp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
			rlp.setMargins(0, Axis.scale(12), 0, Axis.scale(12));
			arrow.setLayoutParams(rlp);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mData.get(position).first.first);
		holder.subTitle.setText(mData.get(position).first.second);
		// Keeping the menu id in the holder lets code that reads the row's tag tell which menu the
		// row stands for.
		holder.menuId = mData.get(position).second;
		return convertView;
	}
}
