/*
 * Sends requests to a remote REST backend, and each request carries an application id header and a
 * REST API key header. queryScreenSaverTable passes a filtered GET and the shared headers to
 * OkHttpManager. postCrashError uploads in two steps on a background thread. It first posts the
 * crash text as a plain-text file, then parses the JSON reply and passes it to createCrashRecord,
 * which posts a CrashLog record pointing at that file. The record step runs only after the upload
 * is accepted, and the outcome reaches the callback as a message string.
 */
package com.dalrovo.launcher.www;

import android.os.AsyncTask;
import android.os.Build;

import com.dalrovo.launcher.util.OkHttpManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问bmob服务器数据库
 */
public class BmobAdapter {
    private static final String TAG = "BmobAdapter";
    /**
     * Used by queryScreenSaverTable; postCrashError and createCrashRecord set the same two headers
     * directly on their connections instead.
     */
    static final OkHttpManager.Header[] headers = {
            new OkHttpManager.Header("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID"),
            new OkHttpManager.Header("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY")};

    /**
     * Asks only for rows whose active field is true; the response or failure reaches callback
     * through OkHttpManager.
     */
    public static void queryScreenSaverTable(OkHttpManager.OkHttpCallback callback) {
        // where={"active":true}
        final String url = "https://api.bmob.cn/1/classes/ScreenSaver?where={\"active\":true}";
        OkHttpManager.get(headers, url, callback);
    }

    public static void postCrashError(final String title, final String crashStack,
                                      final String version, final OkHttpManager.OkHttpCallback callback) {
        // AsyncTask.execute runs the runnable on the AsyncTask background executor, so callback is
        // invoked off the main thread and callers that touch views must switch back to it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // title becomes the last path segment and so the uploaded file's name.
                    URL url = new URL("https://api.bmob.cn/2/files/" + title);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID");
                    conn.setRequestProperty("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY");
                    conn.setRequestProperty("Content-Type", "text/plain");
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    bufferedWriter.write(crashStack);
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    // Any code below 300 counts as an accepted upload; 400 or 500 goes to the else
                    // branch and reports an error.
                    if (conn.getResponseCode() < 300) {
                        InputStream inputStream = conn.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        String result = "";
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            result += line;
                        }

                        reader.close();
                        inputStream.close();
                        conn.disconnect();
                        os.close();
                        // The reply must be a JSON object; unparsable text throws JSONException,
                        // which is reported below as a parse failure.
                        JSONObject bmobFile = new JSONObject(result);
                        boolean isSuccess = createCrashRecord(bmobFile, version);
                        // false covers both a rejected record and any exception inside
                        // createCrashRecord, such as a missing cdn key in the upload reply.
                        if (!isSuccess) {
                            callback.onError("BmobAdapter Failed to create crash record");
                            return;
                        }
                        callback.onSuccess("BmobAdapterSuccess upload crash logs");
                    } else {
                        callback.onError("Failed to upload crash stack file");
                    }
                } catch (JSONException e) {
                    callback.onError("BmobAdapterFailed to parse json data " + e.toString());
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    callback.onError("BmobAdapterFailed to parse url " + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    callback.onError("BmobAdapterIOException " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a record with the version, device model, Android release, fixed channel and minute
     * strings, and a details object of __type File. The details group, filename and url come from
     * the upload reply's cdn, filename and url fields. Returns true only for response codes below
     * 299, e.g. 201. Every exception, including a JSONException, yields false instead of reaching
     * the caller.
     */
    private static boolean createCrashRecord(JSONObject bombFile, String version) throws JSONException, IOException {
        boolean isSuccess = false;
        try {
            URL url = new URL("https://api.bmob.cn/1/classes/CrashLog");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("X-Bmob-Application-Id", "YOUR_BMOB_APPLICATION_ID");
            conn.setRequestProperty("X-Bmob-REST-API-Key", "YOUR_BMOB_REST_API_KEY");
            conn.setRequestProperty("Content-Type", "application/json");
            JSONObject details = new JSONObject();
            details.put("__type", "File");
            details.put("group", bombFile.getString("cdn"));
            details.put("filename", bombFile.getString("filename"));
            details.put("url", bombFile.getString("url"));
            JSONObject record = new JSONObject();
            // String.valueOf on a null version stores the text "null".
            record.put("version", String.valueOf(version));
            record.put("model", Build.MODEL);
            record.put("android", Build.VERSION.RELEASE);
            record.put("channel", "dbei");
            record.put("minute", "test");
            record.put("details", details);
            String postData = record.toString();
            OutputStream os = conn.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bufferedWriter.write(postData);
            bufferedWriter.flush();
            bufferedWriter.close();

            if (conn.getResponseCode() < 299) {
                isSuccess = true;
            }
            conn.disconnect();
        } catch (Throwable e) {
            // 任何异常都视为创建失败
        }
        return isSuccess;
    }
}
