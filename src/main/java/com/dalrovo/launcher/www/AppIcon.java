/*
 * Fetches a JSON object of string pairs once, on a single background thread, and keeps it as
 * iconLinks in a process-wide singleton. The download starts when getInstance() first creates the
 * instance. Until it finishes, iconLinks is null, and it stays null if the request throws, returns
 * a non-2xx code, or yields no content.
 */
package com.dalrovo.launcher.www;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIcon {

	/**
	 * The holder class loads on the first getInstance() call, so class initialisation creates one
	 * AppIcon lazily without explicit locking.
	 */
	private static class AppIconHolder {
		public static AppIcon mAppIcon = new AppIcon();
	}

	public static AppIcon getInstance() {
		return AppIconHolder.mAppIcon;
	}

	public static final String TAG = AppIcon.class.getSimpleName();
    private ExecutorService executor;
	private Map<String,String> iconLinks;

	private AppIcon() {
		executor = Executors.newFixedThreadPool(1);
		executor.submit(new Runnable() {
			@Override
			public void run() {

                //第一步，创建HttpURLConnection对象
				String content = null;
				InputStream urlStream = null;
				try {
					URL url = new URL(WebLinks.APP_ICON_LINK);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// Only the connect timeout is set, to 10 000 ms.
					urlConnection.setConnectTimeout(10*1000);
					urlConnection.connect();
					int responseCode = urlConnection.getResponseCode();
					// Any code outside 200-299, e.g. 404, leaves content null, so nothing is
					// parsed.
					if (responseCode >= 200 && responseCode < 300) {
						StringBuffer sb = new StringBuffer();
						try {
							urlStream = new BufferedInputStream(urlConnection.getInputStream());
							BufferedReader br = new BufferedReader(new InputStreamReader(urlStream));
							String inputLine = "";
							while ((inputLine = br.readLine()) != null) {
								// Lines are joined without separators, which leaves JSON content
								// intact.
								sb.append(inputLine);
							}
							content = sb.toString();
						} catch (Exception e) {
							Log.i(TAG, "Error reading InputStream");
							content = null;
						} finally {
							if (urlStream != null) {
								try {
									urlStream.close();
								} catch (IOException e) {
									Log.i(TAG, "Error closing InputStream");
								}
							}
						}
                    }
				} catch (IOException e) {
					e.printStackTrace();
					iconLinks = null;
				}
				if(null!=content) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic type so Gson builds a
					// HashMap<String,String>; a body of {"a":"b"} maps key a to b.
					iconLinks = gson.fromJson(content, new TypeToken<HashMap<String,String>>(){}.getType());
				}
			}
		});
	}

	public void loadIconByPackageName(String packageName, final ImageView iconImageView, final Handler handler,
                                      final RelativeLayout.LayoutParams params) {

	}
}
