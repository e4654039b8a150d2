/*
 * Builds a dialog that lets the user pick which home screen to open: this app's own entry first,
 * then one system home activity found through the package manager. Entries live in sysLaunchers as
 * maps with "name", "icon" and "pkg" keys, and the grid adapter and the item click handler both
 * read that same list. Picking an entry starts that package's launch intent and dismisses the
 * dialog one second later. A checkbox button flips the home_buzaitixing boolean in the
 * general_file preferences, and its background reflects both focus and that stored value. Static
 * helpers query the activities that answer the home intent.
 */
package com.dalrovo.launcher.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.homesAdapter;
import com.dalrovo.launcher.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class HomeDialog extends Dialog implements android.view.View.OnClickListener, View.OnFocusChangeListener {

	private LinearLayout layout2;// 初始界面参数
	ImageButton img_bu;
	int width;
	int height;
	int densityDpi;
	Context context;
	boolean dianji=true;
	/**
	 * width, height and densityDpi are not used by the dialog itself; they are only passed on to
	 * homesAdapter.
	 */
	public HomeDialog(Context context, int theme, int width, int height,
			int densityDpi) {
		super(context, theme);
		this.context=context;
		this.width = width;
		this.height = height;
		this.densityDpi = densityDpi;

	}

	/**
	 * Holds the resolved default home activity, or null when none resolved or the result came from
	 * the package named "android".
	 */
	ResolveInfo res = null;
	/**
	 * Order matters: index 0 is always this app, and the grid's column count and pixel width are
	 * derived from this list's size.
	 */
	ArrayList<HashMap<String, Object>> sysLaunchers = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取系统模块的Launcher列表
		
		PackageManager packageManager = context.getPackageManager();
		HashMap<String, Object> sysMap;
		// This app's entry is built from its own label, package name and R.drawable.icon bitmap,
		// and is added before any lookup.
		sysMap = new HashMap<String, Object>();
		sysMap.put("name", context.getResources().getString(R.string.app_name));
		sysMap.put("icon", new BitmapDrawable(context.getResources(), BitmapUtil.getBitmapFromId(context, R.drawable.icon)));
		sysMap.put("pkg", context.getPackageName());
		sysLaunchers.add(sysMap);
		
			// 系统模块Launcher
			try {
				res=getLauncherPackageName(context);
				
			} catch (NullPointerException e) {
				res=null;
			}
			
			// With no usable default, getHomes_cy appends the first home activity from a full
			// query instead, so the list normally ends with two entries, or one if the query finds
			// nothing.
			if (res == null) {
				getHomes_cy();
			}
			else {
			sysMap = new HashMap<String, Object>();
			sysMap.put("name", res.loadLabel(packageManager));
			sysMap.put("icon", res.loadIcon(packageManager));
			sysMap.put("pkg", res.activityInfo.packageName);
			sysLaunchers.add(sysMap);
			}
			

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 17f);

		layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setGravity(Gravity.CENTER);
		addContentView(layout2, params);

		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		menu.setGravity(Gravity.RIGHT);
		menu.setBackgroundResource(R.drawable.yuanjiao_home);
		layout2.addView(menu);

		TextView menu_title = new TextView(context);
		menu_title.setText("请选择要使用的电视桌面");
		 
		menu_title.setTextColor(Color.parseColor("#ffffff"));
		menu_title.setTextSize(18);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,	LayoutParams.WRAP_CONTENT, 3f);
		titleParams.setMargins(uiUtil.dip2px(context, 20), uiUtil.dip2px(context, 15), 0, 0);
		menu_title.setLayoutParams(titleParams);
		menu.addView(menu_title);

		GridView gridView = new GridView(context);
		// Width is 180 dp per entry, so two entries give 360 dp; together with one column per
		// entry, all launchers sit in a single row.
		LayoutParams layoutParams = new LayoutParams(uiUtil.dip2px(context, (180 * sysLaunchers.size())), uiUtil.dip2px(context, 150));
		layoutParams.setMargins(uiUtil.dip2px(context, 40), uiUtil.dip2px(context, 20), uiUtil.dip2px(context, 50), uiUtil.dip2px(context, 10));
		gridView.setLayoutParams(layoutParams);
		gridView.setNumColumns(sysLaunchers.size());
		gridView.setHorizontalSpacing(uiUtil.dip2px(context, 20));
		gridView.setAdapter(new homesAdapter(context, sysLaunchers, width, height, densityDpi));
		menu.addView(gridView);

		View view = new View(context);
		LayoutParams viewper = new LayoutParams(LayoutParams.MATCH_PARENT, uiUtil.dip2px(context, 1));
		viewper.setMargins(uiUtil.dip2px(context, 40), uiUtil.dip2px(context, 0), uiUtil.dip2px(context, 40),uiUtil.dip2px(context, 0));
		view.setLayoutParams(viewper);
		view.setBackgroundColor(Color.parseColor("#80ffffff"));
		menu.addView(view);

		LinearLayout menu_buttom = new LinearLayout(context);
		menu_buttom.setOrientation(LinearLayout.HORIZONTAL);
		menu_buttom.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT));
		menu_buttom.setGravity(Gravity.RIGHT);
		menu.addView(menu_buttom);
		
		img_bu=new ImageButton(context);
		LayoutParams p = new LayoutParams(uiUtil.dip2px(context, 25),uiUtil.dip2px(context, 25));
		p.setMargins(0, uiUtil.dip2px(context, 5), uiUtil.dip2px(context, 3), uiUtil.dip2px(context, 5));
		img_bu.setLayoutParams(p);
		// The button starts with the unchecked, unfocused drawable; the drawable matching the
		// stored preference is applied from onFocusChange and onClick.
		img_bu.setBackgroundResource(R.drawable.icon_checkbox);			
		menu_buttom.addView(img_bu);
	
		img_bu.setOnFocusChangeListener(this);
		 img_bu.setOnClickListener(this);
		
		
		TextView button_off = new TextView(context);
		button_off.setText("不再提醒");
		LayoutParams of = new LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
		of.setMargins(0, uiUtil.dip2px(context, 5),
				uiUtil.dip2px(context, 40), uiUtil.dip2px(context, 5));
		button_off.setLayoutParams(of);
		button_off.setTextColor(Color.parseColor("#ffffff"));
		button_off.setTextSize(16);
		menu_buttom.addView(button_off);

		

		

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
					PackageManager pm = context.getPackageManager();
					// position indexes sysLaunchers directly because the adapter was built from
					// the same list in the same order.
					String pkg = sysLaunchers.get(position).get("pkg").toString();
					Intent intent = pm.getLaunchIntentForPackage(pkg);
					// When the package has no launch intent, only a message is printed; the
					// delayed dismiss below still runs.
					if (intent == null) {	
						System.out.println("APP not found!");
					} else {
						context.startActivity(intent);
					}
					// The no-argument Handler posts to the looper of the thread running this click
					// callback, and dismiss() runs 1000 ms later.
					Handler handler=new Handler();
					  handler.postDelayed(new Runnable() {

						    @Override
						    public void run() {
						        dismiss();
						    }
						}, 1000);	
				}
			});

	}

	/**
	 * 获取系统工程模式的Launcher
	 */
	private String getHomes_cy() {

		// Only the first ResolveInfo is added: names is set on the first pass, so later entries
		// are skipped. Returns that package name, or null when the query is empty.
		String names = null;
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// MATCH_DEFAULT_ONLY limits the query to home activities that also declare the default
		// category.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : list) {

			if (names == null) {
				names = ri.activityInfo.packageName;
				HashMap<String, Object> sysMap;
				sysMap = new HashMap<String, Object>();
				sysMap.put("name", ri.loadLabel(pm));
				sysMap.put("icon", ri.loadIcon(pm));
				sysMap.put("pkg", ri.activityInfo.packageName);

				sysLaunchers.add(sysMap);
			}

		}

		return names;
	}


	/**
	 * 获取系统模块/系统工程模式的Launcher pkg name
	 * 
	 * @param context
	 * @return
	 */
	public static ResolveInfo getLauncherPackageName(Context context) {
		// Asks the package manager which single activity would handle the home intent with no
		// flags.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		final ResolveInfo res = context.getPackageManager().resolveActivity(
				intent, 0);
		if (res.activityInfo == null) {
			return null;
		} else {
			// 系统工程模式的Launcher包名:android
			if (res.activityInfo.packageName.equals("android")) {
				return null;
			} else {
				return res;
			}
		}
	}
	static String launcherPackage = "";
	static String launcherActivity = "";

	/**
	 * Scans every home activity and keeps the last one that is a system app or an updated system
	 * app. Returns {null, null} when none qualifies, and also stores the result in the
	 * static fields.
	 */
	public static String[] getLauncher(Context context)
			throws PackageManager.NameNotFoundException {
		// Both slots start null and each qualifying entry overwrites them. getPackageInfo throws
		// NameNotFoundException for a missing package, and that ends the whole scan.
		String[] s = new String[2];
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> homeActivities = context.getPackageManager().queryIntentActivities(
				intent, 0);
		for (int i = 0; i < homeActivities.size(); i++) {
			ResolveInfo resolveInfo = homeActivities.get(i);
			ApplicationInfo applicationInfo = context
					.getPackageManager()
					.getPackageInfo(resolveInfo.activityInfo.packageName,
							PackageManager.GET_CONFIGURATIONS).applicationInfo;
			if (applicationInfo == null) {
				continue;
			}
			// Each and-result is either 0 or the flag's own positive value, so <= 0 means the bit
			// is clear; an entry is skipped only when both the system and updated-system bits are
			// clear.
			if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
					&& ((ApplicationInfo.FLAG_UPDATED_SYSTEM_APP & applicationInfo.flags) <= 0)) {
				continue;
			}
			// The static fields are updated on every match, so after the loop they hold the same
			// last match as the returned array.
			launcherPackage = resolveInfo.activityInfo.packageName;
			launcherActivity = resolveInfo.activityInfo.name;
			s[0] = launcherPackage;
			s[1] = launcherActivity;

		}
		return s;
	}
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// An absent home_buzaitixing key reads as true. True selects the icon_checkbox drawables,
		// false the _c variants, and the _f variants mark focus.
		SharedPreferences sp = context.getSharedPreferences("general_file", Context.MODE_PRIVATE);
		sp.getBoolean("home_buzaitixing", true);
		if(v==img_bu){
			if (hasFocus) {
				
				if(sp.getBoolean("home_buzaitixing", true)){
					img_bu.setBackgroundResource(R.drawable.icon_checkbox_f);
				}
				else {
					img_bu.setBackgroundResource(R.drawable.icon_checkbox_f_c);
					}
			}else {
				if(sp.getBoolean("home_buzaitixing", true)){
					img_bu.setBackgroundResource(R.drawable.icon_checkbox);
				}
				else {
					img_bu.setBackgroundResource(R.drawable.icon_checkbox_c);
					}
			}
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// Each click flips the stored value and shows the focused drawable for the new state;
		// commit writes synchronously, and its boolean result is ignored.
		SharedPreferences.Editor spEditor = context.getSharedPreferences("general_file", Context.MODE_PRIVATE).edit();
		SharedPreferences sp = context.getSharedPreferences("general_file", Context.MODE_PRIVATE);
		if(v==img_bu){
			if(sp.getBoolean("home_buzaitixing", true)){
			img_bu.setBackgroundResource(R.drawable.icon_checkbox_f_c);
			spEditor.putBoolean("home_buzaitixing", false);
			}
			else {
				img_bu.setBackgroundResource(R.drawable.icon_checkbox_f);
				spEditor.putBoolean("home_buzaitixing", true);
				}
			spEditor.commit();
		}
		
	}
}
