/*
 * Writes crash reports to log files under SDPATH.LogPath. registerUncaughtExceptionHandler wraps
 * the current default handler. On an uncaught exception it formats the exception and each stack
 * frame as timestamped lines and saves them to a file named by the current millisecond time. It
 * then forwards the exception to the previous handler, so normal crash handling still follows.
 */
package com.dalrovo.launcher.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionLog {

    public static final File ROOT = new File(SDPATH.LogPath);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    public static void registerUncaughtExceptionHandler() {
        // The previous handler is captured before being replaced, so calling this more than once
        // chains the wrappers, and each crash is then written once per call.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringBuffer sb = new StringBuffer();
                sb.append(TIME_FORMAT.format(new Date())).append("\t").append(ex.toString()).append("\n");
                StackTraceElement[] arr = ex.getStackTrace();
                for (StackTraceElement stackTraceElement : arr) {
                    sb.append(TIME_FORMAT.format(new Date())).append("\t").append(stackTraceElement.toString()).append("\n");
                }
                try {
                    saveFile(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.uncaughtException(thread, ex);
            }
        });
    }

    private static void saveFile(String ex) {
        String fileName = System.currentTimeMillis() + ".log";
        write(ex, fileName);
    }

    /**
     * Creates ROOT if needed and writes info using the platform default charset. Returns
     * info.length() in characters, not bytes, or 0 when writing fails with an IOException.
     */
    public static int write(String info, String fileName) {
        int size = 0;
        try {
            ROOT.mkdirs();
            LogUtils.d("error ROOT==" + ROOT);
            FileOutputStream fos = new FileOutputStream(new File(ROOT, fileName));
            fos.write(info.getBytes());
            fos.close();
            size = info.length();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return size;
    }

}
