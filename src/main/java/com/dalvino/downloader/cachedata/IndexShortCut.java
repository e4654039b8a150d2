/*
 * ORMLite maps each public field to a column of index_shortcut. The five shortCut fields pair by
 * number with the five appName fields.
 */
package com.dalvino.downloader.cachedata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The home screen's shortcut slots 1-5: the package (or folder) stored in each and its name.
 * One row, id "001".
 */
@DatabaseTable(tableName = "index_shortcut")
public class IndexShortCut {

    /**
     * The primary key, so saving again with the same id updates that row.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String shortCut1;
    @DatabaseField
    public String shortCut2;
    @DatabaseField
    public String shortCut3;
    @DatabaseField
    public String shortCut4;
    @DatabaseField
    public String shortCut5;
    /**
     * Names start empty rather than null, so a row built with the second constructor stores empty
     * names.
     */
    @DatabaseField
    public String appName1 = "";
    @DatabaseField
    public String appName2 = "";
    @DatabaseField
    public String appName3 = "";
    @DatabaseField
    public String appName4 = "";
    @DatabaseField
    public String appName5 = "";

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back.
     */
    public IndexShortCut() {
    }

    public IndexShortCut(String id, String shortCut1, String shortCut2, String shortCut3, String shortCut4, String shortCut5) {
        this.id = id;
        this.shortCut1 = shortCut1;
        this.shortCut2 = shortCut2;
        this.shortCut3 = shortCut3;
        this.shortCut4 = shortCut4;
        this.shortCut5 = shortCut5;
    }
}
