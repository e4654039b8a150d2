/*
 * Groups several apps under one launcher entry of type TYPE_FOLDER, with the folder name as its
 * label and always menu-clickable.
 */
package com.dalrovo.launcher.bean;

import java.util.List;

/**
 * 多合一的代表
 */

public class FolderBean extends LaunchBean {

    public final List<AppBean> appsInFolder;
    public final String event_id;

    /**
     * @param appsInFolder 文件夹包含的app
     * @param folderName   文件夹名称
     */
    private FolderBean(int folderIndex, String folderName, List<AppBean> appsInFolder, String event_id) {
        super(TYPE_FOLDER, folderName, true, folderIndex);
        this.appsInFolder = appsInFolder;
        this.event_id = event_id;
    }

    /**
     * The list is stored as the same reference that was passed, so later changes by the caller
     * show through appsInFolder.
     */
    public static FolderBean fromFolderInfo(int folderIndex, String folderName, List<AppBean> appsInFolder, String event_id) {
        return new FolderBean(folderIndex, folderName, appsInFolder, event_id);
    }

}
