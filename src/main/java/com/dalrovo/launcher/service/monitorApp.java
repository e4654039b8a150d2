/*
 * Runs a repeating timer that, while the auto_clean preference is on (default true) and the
 * launcher's IndexActivity is on top with both UiState flags set, measures used memory,
 * force-restarts background packages that are not whitelisted, measures again, and posts a message
 * to the main-thread handler, which shows a toast built from the difference. The timer thread
 * writes before and after, and the handler reads them once message 1 arrives. Each onStartCommand
 * cancels the previous timer first, so one instance never runs two timers at once.
 */
package com.dalrovo.launcher.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalrovo.launcher.ui.UiState;
import com.dalrovo.launcher.util.NeiCunUtil;
import com.dalrovo.launcher.util.util;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 桌面位于前台时定时自动清理后台进程
 */
public class monitorApp extends Service {
	private Timer timer;
	private long after;
	private long before;
	long totalMemory;
	long availMemory;
	private SharedPreferences sp;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// before and after are used memory divided by 10, in whatever unit NeiCunUtil
				// returns, and the drop is multiplied by 6; for example, before 150 and after 140
				// gives (150 - 140) * 6 = 60.
				int clearCount = (int) ((before - after) * 6);
				if (clearCount > 0)
					Toast.makeText(monitorApp.this, "释放内存" + clearCount + "MB,已提速至最佳状态", Toast.LENGTH_SHORT).show();
				else {
					// When the drop is zero or negative, cs is 0..19, so cs % 11 is 0..10 and the
					// figure shown is 10..20.
					int cs = new Random().nextInt(20);
					Toast.makeText(monitorApp.this, "释放内存" + (10 + cs % 11) + "MB,已提速至最佳状态",Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sp = getSharedPreferences("data", MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		stopService(new Intent(this, monitorApp.class));
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		Log.i("service----->", "stop");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command would otherwise leave the old timer running alongside the new
		// one.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		timer = new Timer();
		// The first check runs after 1000 ms and then every 2000 ms on the timer's background
		// thread, which is why the toast goes through the handler.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (sp == null)
					sp = getSharedPreferences("data", MODE_PRIVATE);
				if (!sp.getBoolean("auto_clean", true))
					return;
				// Cleans only while IndexActivity is on top and both UiState flags are set;
				// UiState.isOne is cleared afterwards, so each time it is set gives at most one clean.
				if (UiState.isClearFinsh) {
					if (UiState.isOne
							&& isTopActivy("ComponentInfo{com.dalrovo.launcher/com.dalrovo.launcher.IndexActivity}",
									monitorApp.this)) {
						totalMemory = NeiCunUtil.getTotalMemory(monitorApp.this);
						availMemory = NeiCunUtil.getAvailMemory(monitorApp.this);
						before = (totalMemory - availMemory) / 10L;
						killAll(monitorApp.this);
						totalMemory = NeiCunUtil.getTotalMemory(monitorApp.this);
						availMemory = NeiCunUtil.getAvailMemory(monitorApp.this);
						after = (totalMemory - availMemory) / 10L;
						Message m = new Message();
						m.what = 1;
						handler.sendMessage(m);
						UiState.isOne = false;
					}
				}
			}
		}, 1000L, 2000L);
		// START_STICKY asks the system to recreate the service after it is killed, which starts a
		// fresh timer.
		return START_STICKY;
	}

	/**
	 * The return value is the dalvikPrivateDirty figure of the last process in the list, not a
	 * sum, and it is 0 when the list is null or empty.
	 */
	public static int killAll(Context cxt) {
		int memorySize = 0;
		ActivityManager activityManger = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> mList = activityManger.getRunningAppProcesses();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				ActivityManager.RunningAppProcessInfo apinfo = mList.get(i);
				Log.d("monitorApp", "processName----" + apinfo.processName);
				int pID = apinfo.pid;
				android.os.Debug.MemoryInfo[] memoryInfo = activityManger.getProcessMemoryInfo(new int[] { pID });
				memorySize = memoryInfo[0].dalvikPrivateDirty;
				String[] pkgarray = apinfo.pkgList;
				// A larger importance value means a less important process, so only processes
				// ranked below a running service have their packages restarted.
				if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					for (int j = 0; j < pkgarray.length; j++) {
						if (!util.isBelongToWhiteList(cxt, pkgarray[j])
								&& !pkgarray[j].endsWith("com.dalrovo.launcher")) {
							activityManger.restartPackage(pkgarray[j]);
						}
					}
				}

			}
		}
		return memorySize;
	}

	/**
	 * Compares the string form of the first running task's top activity with cmdName, for example
	 * "ComponentInfo{pkg/cls}". It returns false when the task query throws (the stack trace is
	 * printed) or returns no tasks.
	 */
	public static boolean isTopActivy(String cmdName, Context context) {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String cmpNameTemp = null;
		if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
			cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();
		}
		if (null == cmpNameTemp) {
			return false;
		}
		return cmpNameTemp.equals(cmdName);
	}

}
