/*
 * Deletes a file or a whole folder tree depth first.
 */
package com.dalrovo.launcher.util;

import java.io.File;

/**
 * 文件操作辅助类.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles returns null for a plain file; children that fail to delete are ignored, so
        // the result only reflects the delete of dir itself, which fails if anything is left in
        // it.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
