/*
 * Base entry for the launcher home screen. Its int type code comes from the TYPE_ constants, and
 * it holds a label, a menu-clickable flag and a folder index fixed at construction, plus a mutable
 * open count. Subclasses pass their own code through the protected constructor, while
 * buildLaunchBean makes plain entries of any other type.
 */
package com.dalrovo.launcher.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <pre>
 *     desc   : 首页所有实例的父类
 * </pre>
 */

public class LaunchBean {
    /**
     * Has no members and only source retention, so it marks which ints are type codes without
     * checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface APP_TYPE {

    }

    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_APP = 1;
    //application建成
    public static final int TYPE_INTERNAL = 2;
    public static final int TYPE_USB = 3;
    public static final int TYPE_CLEAN_MEM = 4;
    public static final int TYPE_SYSTEM_LAUNCHER = 5;
    public static final int TYPE_COUNT = 7;

    /**
     * Nullable, and stays null until setOpenNum is called.
     */
    private Integer openNum;

    public void setOpenNum(Integer openNum) {
        this.openNum = openNum;
    }

    public Integer getOpenNum() {

        return openNum;
    }
    public final int type;
    public final String label;
    public final boolean menuClickable;
    public final int folderIndex;

    protected LaunchBean(@APP_TYPE int type, String label, boolean menuClickable, int folderIndex) {
        this.type = type;
        this.label = label;
        this.menuClickable = menuClickable;
        this.folderIndex = folderIndex;
    }

    public static LaunchBean buildLaunchBean(@APP_TYPE int type, String label, boolean menuClickable, int folderIndex) {
        return new LaunchBean(type, label, menuClickable, folderIndex);
    }
}
