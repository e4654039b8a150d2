/*
 * Builds the launcher's two-page home screen: a vertical ScrollView holding the top layout and the
 * app grid, each one screen tall. onCreate loads package data through the FolderManager singleton,
 * binds the grid's adapter to the desktop folder's app list and registers this activity as that
 * manager's listener, so later changes come back through OnDesktopAppsUpdate. Network, package and
 * USB observables, a battery broadcast and a clock that fires on each new minute feed the top
 * layout, and onDestroy undoes every one of these registrations. Grid clicks dispatch on the item
 * type to folders, apps, the USB stick, memory cleaning or the system launcher.
 */
package com.dalrovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalrovo.launcher.activity.BaseActivity;
import com.dalrovo.launcher.adapter.AppsNewAdapter;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.bean.PackageModel;
import com.dalrovo.launcher.dialog.AppMenuDialog;
import com.dalrovo.launcher.dialog.AutoCleanDialog;
import com.dalrovo.launcher.dialog.TopSettingsDialog;
import com.dalrovo.launcher.folder.FolderDialog;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.folder.FolderMenuDialog;
import com.dalrovo.launcher.observable.NetworkObservable;
import com.dalrovo.launcher.observable.PackageObservable;
import com.dalrovo.launcher.observable.UsbObservable;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.service.homeCatch;
import com.dalrovo.launcher.service.monitorApp;
import com.dalrovo.launcher.ui.UiState;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.NeiCunUtil;
import com.dalrovo.launcher.util.util;
import com.dalrovo.launcher.view.FocusMidScrollGridView;
import com.dalrovo.launcher.view.HomeTopLayout;
import com.dalrovo.launcher.weather.WeatherManager;
import com.dalrovo.launcher.widget.RecMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The home screen: the top page (HomeTopLayout with its shortcut slots and recommendations) and,
 * below it, the page of all desktop apps and folders.
 */
public class IndexActivity extends BaseActivity implements FolderManager.DesktopAppsListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Observer {
    public static final String PACKAGE_NAME = "com.dalrovo.launcher";
    /**
     * Public and static: holds the folder dialog opened most recently, replaced on every folder
     * click and never cleared here.
     */
    public static FolderDialog folderDialog;

    private HomeTopLayout homeTopLayout;
    private FocusMidScrollGridView gridView;
    private AppsNewAdapter adapter;
    private FolderManager folderManager;
    /**
     * Created on the main thread and shared with the adapter; onDestroy removes all its callbacks,
     * which is also what stops the clock loop.
     */
    private final Handler handler = new Handler();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            homeTopLayout.tvTime.setText(timeFormat.format(new Date()));
            // Reposts itself for the start of the next minute: at 12:00:42.300 the remainder is
            // 42300 ms, so the delay is 17700 ms and the label changes as the minute turns rather
            // than up to a minute late.
            handler.postDelayed(this, 60 * 1000 - System.currentTimeMillis() % (60 * 1000));
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Reports level over scale as a fraction, e.g. level 45 of scale 100 gives 0.45; a
            // scale of zero or less reports 0 rather than dividing by it.
            homeTopLayout.setBattry(scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) scale : 0f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must be loaded before the adapter below takes the desktop folder's list.
        folderManager = FolderManager.getInstance(this);
        folderManager.initFreshLoading();
        folderManager.reloadPackageInfos();

        homeTopLayout = new HomeTopLayout(this);
        gridView = new FocusMidScrollGridView(this);
        gridView.setNumColumns(5);
        gridView.setPadding(Axis.scale(80), Axis.scale(80), Axis.scale(80), Axis.scale(80));
        gridView.setFocusBitmap(R.drawable.app_carousel_item, false);
        // The adapter gets the desktop folder's own list object, not a copy of it.
        adapter = new AppsNewAdapter(this, folderManager.getDesktopFolder().appsInFolder, handler);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // MENU, on key release, opens the same menu as a long press on the selected cell;
                // with nothing selected the key is not consumed.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    View selected = gridView.getSelectedView();
                    return selected != null && onItemLongClick(gridView, selected, gridView.getSelectedItemPosition(), 0);
                }
                return false;
            }
        });
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Records that focus has reached the bottom page at least once.
                    dataShareP.edit().putBoolean("hasShowBottomPage", true).apply();
                }
            }
        });
        adapter.refreshData();
        // The listener is set only after the adapter exists, because OnDesktopAppsUpdate writes
        // straight into it.
        folderManager.setListener(this);

        // Both pages get the full screen height, so each fills the screen and the ScrollView moves
        // from one to the other as focus crosses between them.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.addView(homeTopLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight));
        pages.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(pages);
        setContentView(scrollView);

        // Posting at once sets the time right away; the runnable then keeps itself going.
        handler.post(timeTicker);
        // ACTION_BATTERY_CHANGED is sticky, so the current level arrives as soon as the receiver
        // is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        NetworkObservable.getInstance().addObserver(this);
        PackageObservable.getInstance().addObserver(this);
        UsbObservable.getInstance().addObserver(this);
        WeatherManager.getInstance(this).queryWeather();

        startService(new Intent(this, ScreensaverService.class));
        startService(new Intent(this, homeCatch.class));
        // Auto-clean is on unless the preference was set to false; monitorApp starts only then.
        if (dataShareP.getBoolean(AutoCleanDialog.PRE_AUTO_CLEAN, true)) {
            startService(new Intent(this, monitorApp.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared ZMApplication.onPause flag false while resumed and true after onPause,
        // and resets the screensaver service's last-active time on every return.
        ZMApplication.onPause = false;
        ScreensaverService.resetLastActiveTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZMApplication.onPause = true;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, the clock runnable included.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(batteryReceiver);
        NetworkObservable.getInstance().deleteObserver(this);
        PackageObservable.getInstance().deleteObserver(this);
        UsbObservable.getInstance().deleteObserver(this);
        WeatherManager.getInstance(this).removeListener(homeTopLayout);
        folderManager.setListener(null);
        super.onDestroy();
    }

    /**
     * UP on the top row, the recommendations' menu, opens the top menu, which DOWN closes again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focused = getWindow().getDecorView().findFocus();
        // Only UP pressed while a RecMenu holds focus is taken; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && focused instanceof RecMenu) {
            TopSettingsDialog topSettingsDialog = new TopSettingsDialog(this);
            topSettingsDialog.setOnMenuClickListner(new TopSettingsDialog.OnMenuClickListner() {
                @Override
                public void onWallperSettingClick(View view) {
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "壁纸设置"));
                }
            });
            topSettingsDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * HOME is where this launcher already is; BACK stays on the home screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Launches the app, counts the launch as the digit keys do (the desktop sorts by it) and lets
     * the memory clean run on the way back.
     */
    public void openApp(AppBean appBean) {
        // A null bean, or a package with no launch intent, ends in a toast and nothing is counted.
        Intent intent = appBean == null ? null : getPackageManager().getLaunchIntentForPackage(appBean.pkg);
        if (intent == null) {
            Toast.makeText(this, "应用已卸载", Toast.LENGTH_SHORT).show();
            return;
        }
        // The launch count is kept in dataShareP under the package name itself, starting from 0,
        // and "lastOpen" keeps the last package launched.
        dataShareP.edit().putInt(appBean.pkg, dataShareP.getInt(appBean.pkg, 0) + 1)
                .putString("lastOpen", appBean.pkg).apply();
        startActivity(intent);
        UiState.isOne = true;
    }

    @Override
    public void OnDesktopAppsUpdate(List<AppBean> appsOnDesktop) {
        // The list is replaced first, then the adapter refreshes from it.
        adapter.setList(appsOnDesktop);
        adapter.refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any click counts as activity for the screensaver service.
        ScreensaverService.resetLastActiveTime();
        LaunchBean item = adapter.getItem(position);
        switch (item.type) {
            case LaunchBean.TYPE_FOLDER:
                folderDialog = new FolderDialog(this, R.style.MyDialog, (FolderBean) item, new FolderDialog.FolderDialogCallback() {
                    @Override
                    public void setBottom(Context context, int value) {
                        homeTopLayout.setBottoms(context, value);
                    }
                });
                folderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reloading on dismiss lets changes made inside the folder reach the
                        // desktop through the FolderManager listener.
                        folderManager.reloadPackageInfos();
                    }
                });
                folderDialog.show();
                break;
            case LaunchBean.TYPE_APP:
                openApp((AppBean) item);
                break;
            case LaunchBean.TYPE_USB:
                openUsbStick();
                break;
            case LaunchBean.TYPE_CLEAN_MEM:
                cleanMemory(this);
                break;
            case LaunchBean.TYPE_SYSTEM_LAUNCHER:
                openSystemLauncher();
                break;
            default:
                break;
        }
    }

    /**
     * MENU or a long press: the app menu for a desktop app, the folder menu for a folder.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Folders open their menu only when menuClickable; any other item returns false, so the
        // long press is not consumed.
        LaunchBean item = adapter.getItem(position);
        if (item.type == LaunchBean.TYPE_APP) {
            new AppMenuDialog(this, R.style.MainDialog, (AppBean) item, false, new AppMenuDialog.MenuViewDialogCallback() {
                @Override
                public void setBottom(Context context, int bottom) {
                    homeTopLayout.setBottoms(context, bottom);
                }
            }).show();
            return true;
        } else if (item.type == LaunchBean.TYPE_FOLDER && item.menuClickable) {
            new FolderMenuDialog(this, this, R.style.MainDialog, (FolderBean) item, new FolderMenuDialog.MenuFolderViewDialogCallback() {
                @Override
                public void setBottom(Context context, int kenWeiHao) {
                    homeTopLayout.setBottoms(context, kenWeiHao);
                }
            }).show();
            return true;
        }
        return false;
    }

    private void openUsbStick() {
        // "upan_path" is read from dataShareP; null means no stick is known and a toast is shown
        // instead.
        String usbPath = dataShareP.getString("upan_path", null);
        if (usbPath == null) {
            Toast.makeText(this, "未检测到U盘", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Opening a folder URI with "resource/folder" needs a file browser; when no app takes
            // it, startActivity throws and the catch shows a toast.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + usbPath), "resource/folder"));
        } catch (Exception e) {
            Toast.makeText(this, "未发现文件浏览软件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kills the background processes off the white list and tells how much memory that freed.
     */
    public static void cleanMemory(Context context) {
        // Used memory is total minus available, in MB; with 1200 used before and 950 after the
        // toast says 250, and if usage rose meanwhile it says 0.
        long before = NeiCunUtil.getTotalMemory(context) - NeiCunUtil.getAvailMemory(context);
        monitorApp.killAll(context);
        long after = NeiCunUtil.getTotalMemory(context) - NeiCunUtil.getAvailMemory(context);
        Toast.makeText(context, "释放内存" + Math.max(before - after, 0) + "MB,已提速至最佳状态", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the first other home app, the system's own launcher.
     */
    private void openSystemLauncher() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Walks every home activity, skips this package's own and starts the first other one in a
        // new task; if none is found a toast is shown.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            if (!getPackageName().equals(info.activityInfo.packageName)) {
                startActivity(new Intent(home).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        Toast.makeText(this, "未发现系统桌面", Toast.LENGTH_SHORT).show();
    }

    /**
     * Network, package and USB stick changes, as their receivers report them.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof NetworkObservable) {
            // Anything neither cable nor Wi-Fi, including no connection at all, shows as no
            // network.
            int type = util.getNetworkType(this);
            if (type == util.NETWORK_CABLE) {
                homeTopLayout.toCableNetwork();
            } else if (type == util.NETWORK_WIFI) {
                homeTopLayout.toWifi();
            } else {
                homeTopLayout.toNoNetwork();
            }
        } else if (observable instanceof PackageObservable) {
            PackageModel model = (PackageModel) data;
            // An added package is placed through afterAppInstalled; any other action rebuilds all
            // package data.
            if (Intent.ACTION_PACKAGE_ADDED.equals(model.action)) {
                folderManager.afterAppInstalled(model.packageName);
            } else {
                folderManager.reloadPackageInfos();
            }
            homeTopLayout.setBottoms(this, 0);
        } else if (observable instanceof UsbObservable) {
            // USB changes only redraw the grid, whose cells read the stick's state themselves.
            adapter.refreshData();
        }
    }
}
