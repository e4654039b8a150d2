package com.dalrovo.launcher.bean;

/**
 * Plain holder with public fields that stay null until they are assigned.
 */
public class AppInfo {
    public String baoming;//包名 非手机
    public String appcode;//手机应用转码
}
