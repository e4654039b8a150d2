/*
 * Holds the cipher categories that WifiConnDialog chooses from a network's capabilities string.
 */
package com.dalrovo.launcher.wifi;

public class WifiConnect {
    /**
     * wifi不同加密类型
     */
    //WIFICIPHER_WEP是wep加密,WIFICIPHER_WPA是wpa加密,WIFICIPHER_NOPASS是无密码
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }
}
