package com.dalrovo.launcher.util;

import android.text.TextUtils;

/**
 * 字符串操作辅助类.
 */
public class TextUtil {

    /**
     * 判断一个文本是否为空.
     *
     * @param str 字符串内容
     * @return
     */
    public static boolean isEmpty(String str) {
        // null, "" and whitespace-only strings all count as empty.
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
    }
}
