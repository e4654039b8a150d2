/*
 * Decides at launch whether to go straight to IndexActivity or to report a failure first. A crash
 * recorded by LogCollector is uploaded; otherwise an exception caught while ZMApplication started
 * is posted with its stack trace. The upload callbacks don't touch views; they post to the
 * handler, which updates the text. isRecovering blocks key presses until a report succeeds, and
 * after that any key opens the home screen.
 */
package com.dalrovo.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.util.OkHttpManager;
import com.dalrovo.launcher.www.BmobAdapter;
import com.dalrovo.log.LogCollector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class SplashActivity extends Activity {

	TextView txtInfo, txtDetail;
	Handler handler;
	boolean isRecovering;
	private static final int MSG_ERROR = 0xFE;
	private static final int MSG_DONE = 0xFF;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.splash_screen);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtDetail = (TextView) findViewById(R.id.txtDetail);
		// Created in onCreate on the main thread, so handleMessage runs there whichever thread the
		// callbacks use.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				int what = message.what;
				switch (what) {
					case MSG_ERROR:
						// On error isRecovering stays true, so keys stay blocked while the error
						// text is shown for the user to photograph.
						String crashStack = message.getData().getString("message");
						txtInfo.setText("1. 搜集错误信息失败, 请拍屏并反馈给客服");
						txtDetail.setText(crashStack);
						break;

					case MSG_DONE:
						isRecovering = false;
						txtInfo.setText("异常退出错误信息已反馈给攻城狮，按任意键继续...");
						break;
					default:
						break;
				}

			}
		};

		// 首先查找有没有报错误信息
		try {
			// A recorded crash takes priority; the start-up exception is only checked when no
			// crash is recorded.
			if (LogCollector.didCrashHappen()) {
				isRecovering = true;
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText("纵掌桌面异常退出，正在搜集错误信息...");
				LogCollector.upload(new OkHttpManager.OkHttpCallback() {
					@Override
					public void onError(String errorMessage) {
						Message message = new Message();
						message.what = MSG_ERROR;
						Bundle bundle = new Bundle();
						bundle.putString("message", errorMessage);
						message.setData(bundle);
						handler.sendMessage(message);
					}

					@Override
					public void onSuccess(String response) {
						handler.sendEmptyMessage(MSG_DONE);
					}

				});
			} else if (ZMApplication.getInstance().exception != null) {
				isRecovering = true;
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setText("纵掌桌面运行异常，正在搜集错误信息...");
				final String crashStack = getStack(ZMApplication.getInstance().exception);
				BmobAdapter.postCrashError("unknown", crashStack, "unknown", new OkHttpManager.OkHttpCallback() {
					@Override
					public void onError(String s) {
						Message message = new Message();
						message.what = MSG_ERROR;
						Bundle bundle = new Bundle();
						bundle.putString("message", crashStack);
						message.setData(bundle);
						handler.sendMessage(message);
					}

					@Override
					public void onSuccess(String s) {
						handler.sendEmptyMessage(MSG_DONE);
					}
				});
			} else {
				// 没有报错误就直接进去
				isRecovering = false;
				startHomeActivity();
			}
		} catch (Throwable t) {
			// Any throw while checking or starting an upload leaves recovery mode on with the
			// trace shown, so no key leaves this screen.
			isRecovering = true;
			String crashStack = getStack(t);
			txtInfo.setText("2. 搜集错误信息失败, 请拍屏并反馈给客服");
			txtDetail.setText(crashStack);
		}
	}

	/**
	 * Renders the full printed stack trace, causes included, into a string.
	 */
	private String getStack(Throwable t) {
		StringBuilder crashStack = new StringBuilder();
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		t.printStackTrace(printWriter);
		crashStack.append(info.toString());
		return crashStack.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isRecovering) {
			startHomeActivity();
		}
		// Returns false for every key without calling super; outside recovery, any key opens the
		// home screen.
		return false;
	}

	/**
	 * Finishes the splash so it is not left below the home screen.
	 */
	private void startHomeActivity() {
		txtInfo.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setClass(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}
}
