/*
 * Scales layout values from the Config.width by Config.height design size to the real screen. init
 * must run first: until it does, the static fields stay 0 and every scale result is 0.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalrovo.launcher.config.Config;

public class Axis {
	private static int screenWidth;
	private static int screenHeight;
	private static float scaledDensity;

	public static void init(Context context) {
		try {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
			scaledDensity = displayMetrics.scaledDensity;
			// A height of 672 is stored as 720, and 1008 as 1080.
			if(screenHeight == 672){
				screenHeight = 720;
			}else if(screenHeight == 1008){
				screenHeight = 1080;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int scaleX(int iOldRealValue) {
		return screenWidth * iOldRealValue / Config.width;
	}

	public static int scaleY(int iOldRealValue) {
		return screenHeight * iOldRealValue / Config.height;
	}

	public static float getScaledDensity() {
		return scaledDensity;
	}

	/**
	 * Divides the shorter screen side by the shorter design side, so one factor serves both axes.
	 * Example: a 1280x720 screen against a 1920x1080 design turns 30 into 720*30/1080 = 20.
	 */
	public static int scale(int iOldRealValue) {
		return Math.min(screenWidth, screenHeight) * iOldRealValue
				/ Math.min(Config.width, Config.height);
	}

	public static float scale(float iOldRealValue) {
		return Math.min(screenWidth, screenHeight) * iOldRealValue
				/ Math.min(Config.width, Config.height);
	}

	/**
	 * Divides the scaled pixels by scaledDensity so the result suits an sp text size; the result
	 * is truncated to int.
	 */
	public static int scaleTextSize(int iOldRealValue) {
		return (int) (scale(iOldRealValue) / Axis.getScaledDensity());
	}
}
