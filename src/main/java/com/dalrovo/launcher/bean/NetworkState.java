package com.dalrovo.launcher.bean;

/**
 * 网络状态
 */

public class NetworkState {
    //网络是否可用
    public boolean isConnected;
    //type
    public int type;
    //wifi名字
    public String connectedWifi;
}
