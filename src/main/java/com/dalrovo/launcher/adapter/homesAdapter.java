/*
 * Feeds a grid or list of app entries, where each entry is a map whose "icon" value is a Drawable
 * and whose "name" value is shown through toString. getView inflates a fresh row for every
 * position, ignores convertView, and picks one of two layouts by screen density and device model.
 * The constructor holds the given list by reference, so the count and items follow its current
 * contents.
 */
package com.dalrovo.launcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.ui.uiUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ViewHolder", "InflateParams"})
public class homesAdapter extends BaseAdapter {

	public final class ViewHolder {
		public ImageView img;
		public TextView text;
		public RelativeLayout r_img;
		public LinearLayout folder;
	}

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> mApps; // 将可以点击的ITEM放入数组中
	private int selectPic = -1;
	private int width;
	private int height;

	private int densityDpi;

	public homesAdapter(Context context, ArrayList<HashMap<String, Object>> apps, int w, int h, int densityDpi) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mApps = apps;
		this.width = w;
		this.height = h;
		this.densityDpi = densityDpi;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Creates a new holder on every call; it is never stored as a tag because the row view is
		// never reused.
		ViewHolder holder = new ViewHolder();
		final String MODEL = Build.MODEL; //当前型号

		if (densityDpi <= 240 && !MODEL.contains("MiBOX") && !MODEL.contains("MiTV")) { //densityDpi不超过240且不是小米盒子/电视
			// Inflating with a null root means no parent applies the layout's root params.
			convertView = mInflater.inflate(R.layout.item_main_temp, null);
		} else {
			convertView = mInflater.inflate(R.layout.item_main_hdpi_temp, null);
		}
		holder.img = (ImageView) convertView.findViewById(R.id.img);
		holder.text = (TextView) convertView.findViewById(R.id.text);
		holder.r_img = (RelativeLayout) convertView.findViewById(R.id.r_img);
		holder.folder = (LinearLayout) convertView.findViewById(R.id.folder);
		// The same params object, set to 80dp square, is assigned to both the icon and the folder
		// container, so the two always share one size.
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
		ps.width = uiUtil.dip2px(context, 80);
		ps.height = uiUtil.dip2px(context, 80);
		holder.img.setLayoutParams(ps);
		holder.folder.setLayoutParams(ps);
		holder.img.setImageDrawable((Drawable) mApps.get(position).get("icon"));
		holder.text.setText(mApps.get(position).get("name").toString());

		// Requests a garbage collection after every row is built.
		System.gc();
		return convertView;
	}

	@Override
	public final int getCount() {
		return mApps.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the entry map at that position; an index outside the list throws.
		return mApps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

}
