/*
 * Static helpers for files and storage: recursive cache clearing and copying, byte-count
 * formatting, free and total space of the data and external volumes, and a digits-only check. The
 * space getters multiply StatFs block counts by block size. The external ones first ask
 * isSDcardEnable and return -1 when it says no or when StatFs fails.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 存储操作辅助类.
 */
public class StorageUtil {

    /**
     * 清除本App的缓存文件.
     *
     * @param context 上下文对象
     */
    public static void clearAppCache(Context context) {
        // The cache directory is emptied in place, not removed, so the app can keep using it.
        StorageUtil.clearDir(context.getCacheDir());
    }

    /**
     * 清除文件夹file.
     *
     * @param file 被删除的绝对路径
     */
    public static void clearDir(File file) {
        if (file == null)
            return;
        if (file.isDirectory()) {
            // listFiles returns null for a directory it cannot read; that case and an empty
            // directory both end the recursion.
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    clearDir(child);
                }
            }
        } else if (file.exists()) {
            // Only files are deleted; directories are walked but kept, so an empty folder tree
            // remains.
            file.delete();
        }
    }

    /**
     * 拷贝mSourceFile文件/文件夹，到destFile目录，并且改名字.
     *
     * @param mSourceFile 被拷贝文件
     * @param destFile 拷贝之后文件
     * @param resName     修改名字
     */
    public static void copyFile(File mSourceFile, File destFile,
            String resName) {
        // For a directory, destFile is the folder to fill, created one level deep by mkdir if
        // absent; subfolders are mirrored by name beneath it and their files keep their own names.
        if (mSourceFile.isDirectory()) {// 如果mSourceFile是一个文件夹
            if (!destFile.exists())
                destFile.mkdir();
            File[] subFiles = mSourceFile.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                if (subFiles[i].isDirectory()) {
                    String tempfilePath = subFiles[i] + "/";
                    File _tmpFile = new File(tempfilePath);
                    String _tmpDistFile = destFile.getAbsolutePath() + "/"
                            + subFiles[i].getName() + "/";
                    File _tmpDestFile = new File(_tmpDistFile);
                    copyFile(_tmpFile, _tmpDestFile, resName);
                } else {
                    // A file keeps its own name inside destFile.
                    File _tmpFile = subFiles[i];
                    copyFile(_tmpFile, destFile, subFiles[i].getName());
                }
            }
        } else {// 如果mSourceFile是一个文件
            BufferedInputStream inBuffer = null;// 拷贝文件并用新的文件名命名
            BufferedOutputStream outBuffer = null;
            try {
                FileInputStream mSourceStream = new FileInputStream(
                        mSourceFile);
                // For a single file, destFile is the target directory and resName the new name:
                // source x.txt, destFile /d and resName y.txt write /d/y.txt, overwriting any file
                // already there.
                FileOutputStream mDestStream = new FileOutputStream(destFile
                        + "/" + resName);
                inBuffer = new BufferedInputStream(mSourceStream);
                outBuffer = new BufferedOutputStream(mDestStream);
                // Copies in 8 KB chunks and writes only the bytes actually read, until read
                // returns -1.
                byte b[] = new byte[8192];
                int length = inBuffer.read(b);
                while (length != -1) {
                    outBuffer.write(b, 0, length);
                    length = inBuffer.read(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the output buffer flushes its last chunk; the null checks cover
                    // exceptions thrown before the buffers exist.
                    if (inBuffer != null)
                        inBuffer.close();
                    if (outBuffer != null)
                        outBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 格式化文件大小.
     *
     * @param fileS byte单位的大小
     * @return 合适的文件大小
     */
    public static String formatFileSizecy(long fileS) {// 转换文件大小
        // Pattern #0 shows whole numbers only: 1536 bytes is 1536/1024 = 1.5, printed as 2KB by
        // DecimalFormat's default half-even rounding.
        DecimalFormat df = new DecimalFormat("#0");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }
        return fileSizeString;
    }

    /**
     * 获取外部存储的可用空间.
     *
     * @return
     */
    public static long getAvailableExternalMemorySize() {
        if (isSDcardEnable()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Counts only the blocks available to apps: 1000000 blocks of 4096 bytes give
                // 4096000000. The long product avoids int overflow.
                return availableBlocks * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 signals unmounted storage or a StatFs failure, not a real size.
        return -1;
    }

    /**
     * 获取内部存储的可用空间.
     *
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取外部存储的总空间.
     *
     * @return
     */
    public static long getTotalExternalMemorySize() {
        if (isSDcardEnable()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                return totalBlocks * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 获取内部存储的总空间.
     *
     * @return
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 判断是否为数字.
     *
     * @param str 字符串数据
     * @return
     */
    public static boolean isNumeric(String str) {
        // The * quantifier lets the empty string match, so isNumeric("") is true. Signs, spaces or
        // a decimal point give false, and null throws from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * sdcard是否可以读写.
     *
     * @return
     */
    public static boolean isSDcardEnable() {
        // Only the read-write mounted state counts; read-only media reports a different state and
        // gives false.
        return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
