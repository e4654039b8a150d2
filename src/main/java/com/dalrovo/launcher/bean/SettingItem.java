/*
 * Describes one row of a settings list. When it is given preferences, a key and two switch texts,
 * it keeps a boolean in those preferences and mirrors it as switchTxt.
 */
package com.dalrovo.launcher.bean;

import android.content.SharedPreferences;

/**
 * <pre>
 *     desc   : 设置开关列表
 * </pre>
 */

public class SettingItem {
    public String drawable;
    public String title;
    public String content;
    public String[] switchTxts;//切换文本，0为开，1为关

    public boolean hasLeftArrow;//是否有左箭头
    public boolean isDisabled;

    public String spKey;//存入sp的键值

    public String switchTxt;//切换按钮文本
    public Class goActivity;//跳转到指定activity

    private SharedPreferences dataSp;

    public SettingItem() {
    }

    /**
     * A missing preference reads as true, so switchTxt starts as switchTxts[0]. Without
     * switchTxts, preferences or a key, switchTxt stays null.
     */
    public SettingItem(String drawable, String title, String content, String[] switchTxts,
                       boolean hasLeftArrow, boolean isDisabled,
                       SharedPreferences dataSp, String spKey) {
        this.drawable = drawable;
        this.title = title;
        this.content = content;
        this.switchTxts = switchTxts;
        this.hasLeftArrow = hasLeftArrow;
        this.isDisabled = isDisabled;
        this.spKey = spKey;
        this.dataSp = dataSp;
        if (this.switchTxts == null || this.dataSp == null || this.spKey == null)
            return;
        switchTxt = dataSp.getBoolean(spKey, true) ? switchTxts[0] : switchTxts[1];
    }

    /**
     * 开关反转
     *
     * @return 反转后的开关值
     */
    public boolean reverse() {
        // Example: a stored true becomes false, switchTxt becomes switchTxts[1] and false is
        // returned, with apply writing asynchronously. An unconfigured item also returns false and
        // changes nothing.
        boolean result = false;
        if (switchTxts != null && dataSp != null && spKey != null) {
            boolean preValue = dataSp.getBoolean(spKey, true);
            dataSp.edit().putBoolean(spKey, !preValue).apply();
            switchTxt = preValue ? switchTxts[1] : switchTxts[0];
            result = !preValue;
        }
        return result;
    }
}
