/*
 * Tests for root by running su, passing it two shell commands and checking its exit code.
 */
package com.dalrovo.launcher.util;

import java.io.DataOutputStream;

/**
 * Shell 命令辅助类.
 */
public class ShellUtils {

    /**
     * True when "su" runs a command and exits with 0.
     */
    public static boolean checkRootPermission() {
        Process process = null;
        try {
            // Throws, and so returns false, when no su binary can be started.
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("echo root\n");
            os.writeBytes("exit\n");
            os.flush();
            // waitFor blocks the calling thread until the shell exits.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                // The process is destroyed whatever happened, including after an exception.
                process.destroy();
            }
        }
    }
}
