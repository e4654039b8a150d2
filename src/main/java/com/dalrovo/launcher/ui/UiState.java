/*
 * Static fields holding process-wide flags and paths, readable and writable from anywhere in the
 * app.
 */
package com.dalrovo.launcher.ui;

/** 界面的状态 */
public class UiState {
	public static boolean Upan_main = false;
	public static boolean isClearFinsh = true;
	public static String PingBao_PATH;
	public static boolean isOne = false;
	public static boolean tuichu = false;
	public static String WeiXin_chuantu;
}
