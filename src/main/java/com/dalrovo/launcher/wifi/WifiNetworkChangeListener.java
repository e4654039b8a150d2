package com.dalrovo.launcher.wifi;

/**
 * wifi 网络状态改变接口
 */
public interface WifiNetworkChangeListener {
    /**
     * 连接失败
     */
    void onNetWorkDisConnect();

    /**
     * 连接成功
     */
    void onNetWorkConnect();

}
