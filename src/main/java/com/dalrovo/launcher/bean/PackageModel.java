/*
 * Pairs a package name with an action string, both unset initially.
 */
package com.dalrovo.launcher.bean;

public class PackageModel {
    public String packageName;
    public String action;
}
