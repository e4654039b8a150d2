/*
 * Wraps one installed app as a launcher entry. It adds the package name, icon and system flag to
 * the type, title, clickable flag and folder index that LaunchBean holds.
 */
package com.dalrovo.launcher.bean;

import android.graphics.drawable.Drawable;

public class AppBean extends LaunchBean {
    public final String pkg;
    public final Drawable icon;
    public final boolean isSystemApp;

    /**
     * @return pkg name
     */
    public String getPkg() {
        return pkg;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * @param pkg          应用包名
     * @param title        应用名称
     */
    private AppBean(String pkg, Drawable icon, String title, int folderIndex, boolean isSystemApp) {
        super(TYPE_APP, title, true, folderIndex);
        this.pkg = pkg;
        this.icon = icon;
        this.isSystemApp = isSystemApp;
    }

    /**
     * This is the only way to build one, because the constructor is private; the entry is always
     * TYPE_APP and menu-clickable.
     */
    public static AppBean fromPackageInfo(String pkg, Drawable icon, String title, int folderIndex, boolean isSystemApp) {
        return new AppBean(pkg, icon, title, folderIndex, isSystemApp);
    }

}
