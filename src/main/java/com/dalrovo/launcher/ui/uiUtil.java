/*
 * Static helpers that convert dp values to pixels and test a density against a set of device
 * models.
 */
package com.dalrovo.launcher.ui;

import android.content.Context;
import android.os.Build;

/**
 * 界面工具类
 */
public class uiUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: at density
		// 1.5, 20 dp gives 30.5, which becomes 30.
		return (int) (dpValue * scale + 0.5f);
	}

	
	public static boolean is240(int densityDpi){
		 String MODEL=Build.MODEL;
		 // The result is true only when densityDpi is at most 240 and Build.MODEL contains none of
		 // the listed substrings.
		 if(densityDpi<=240&&!MODEL.contains("MiBOX")&&!MODEL.contains("MiTV")&&!MODEL.contains("M321")&&!MODEL.contains("MiTV")&&!MODEL.contains("M330")){
			return true; 
		 }else {
			return false;
		}
	
	}
	
}
