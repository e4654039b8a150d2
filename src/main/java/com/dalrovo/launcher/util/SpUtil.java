package com.dalrovo.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrovo.launcher.ZMApplication;

/**
 * SharedPreferences辅助类.
 */
public class SpUtil {

    /**
     * 获取SharedPreferences实例.
     *
     * @param name 配置文件名字
     * @return
     */
    public static SharedPreferences getSp(SpName name) {
        // Every call resolves the file through ZMApplication.getInstance(), so this depends on
        // that instance being set. MODE_PRIVATE keeps the file readable by this app only.
        return ZMApplication.getInstance().getSharedPreferences(name.getName(), Context.MODE_PRIVATE);
    }

    /**
     * 获取 SharedPreferences.Editor 实例.
     *
     * @param name 配置文件名字
     * @return
     */
    public static SharedPreferences.Editor getSpE(SpName name) {
        // Each call returns a new editor. Changes made on it are written only when commit or apply
        // is called on that same editor.
        return getSp(name).edit();
    }

    /**
     * 获取保存在配置文件中的String类型值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @return
     */
    public static String getString(SpName name, String key, String defValue) {
        return getSp(name).getString(key, defValue);
    }

    /**
     * 向一个配置文件保存String类型的值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @param value 要保存的值
     */
    public static void putString(SpName name, String key, String value) {
        SharedPreferences.Editor spE = getSpE(name);
        spE.putString(key, value);
        // commit() writes synchronously, so the calling thread waits for the disk write. The same
        // holds for every put and remove method below.
        spE.commit();
    }

    /**
     * 获取保存在配置文件中的boolean类型值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @return
     */
    public static boolean getBoolean(SpName name, String key, boolean defValue) {
        return getSp(name).getBoolean(key, defValue);
    }

    /**
     * 向一个配置文件保存booleam类型的值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @param value 要保存的值
     */
    public static void putBoolean(SpName name, String key, boolean value) {
        SharedPreferences.Editor spE = getSpE(name);
        spE.putBoolean(key, value);
        spE.commit();
    }

    /**
     * 获取保存在配置文件中的int类型值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @return
     */
    public static int getInt(SpName name, String key, int defValue) {
        return getSp(name).getInt(key, defValue);
    }

    /**
     * 向一个配置文件保存int类型的值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @param value 要保存的值
     */
    public static void putInt(SpName name, String key, int value) {
        SharedPreferences.Editor spE = getSpE(name);
        spE.putInt(key, value);
        spE.commit();
    }

    /**
     * 获取保存在配置文件中的long类型值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @return
     */
    public static long getLong(SpName name, String key, long defValue) {
        return getSp(name).getLong(key, defValue);
    }

    /**
     * 向一个配置文件保存long类型的值.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     * @param value 要保存的值
     */
    public static void putLong(SpName name, String key, long value) {
        SharedPreferences.Editor spE = getSpE(name);
        spE.putLong(key, value);
        spE.commit();
    }

    /**
     * 删除保存在配置文件中的键值对.
     *
     * @param name 配置文件名字
     * @param key 保存值的key
     */
    public static void remove(SpName name, String key) {
        SharedPreferences.Editor spE = getSpE(name);
        spE.remove(key);
        spE.commit();
    }

    /**
     * The string given to each constant is the preference file name on disk. Renaming a constant
     * is harmless, but changing its string points it at a different file, and values already
     * stored are no longer read.
     */
    public enum SpName {
        DATA("data"),
        WHITE_LIST("sp_white_list"),
        KEN_WEI("kenwei"),
        CACHE("cache"),
        UPDATE_TIME("gengxin_time"),
        WIFI("wifi"),
        YIJIAN("yijian"),
        Through("through"),
        ONLYONE_FILE("onlyone_value");
        private String name;

        private SpName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
