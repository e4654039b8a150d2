/*
 * Holds one WifiManager taken from the application context and runs the Wi-Fi screen's actions
 * through it. The screen switches the radio with setWifi, which refuses to switch on while a wired
 * link or the hotspot is up. It then reads the list from startScan and getScanResults and joins a
 * network with connect or connectSpecificAP. Both record the request in curWifiBean before the
 * join is tried. The hidden hotspot calls are reached by reflection, so a platform without them
 * reads as hotspot off.
 */
package com.dalrovo.launcher.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager for the Wi-Fi screen: switching, scanning, joining and leaving networks.
 */
public class WifiAdmin {
    /** setWifi's results. */
    private static final int WIFI_DONE = 0, WIFI_ETHERNET_UP = 1, WIFI_HOTSPOT_ON = 2, WIFI_FAILED = -1;

    /**
     * The network last asked to join and the password given for it; an open network carries an
     * empty password.
     */
    public static class WifiBean {
        public String SSID;
        public String passWord;

        public WifiBean(String SSID, String passWord) {
            this.SSID = SSID;
            this.passWord = passWord;
        }
    }

    private final WifiManager mWifiManager;
    /**
     * Set by connect and connectSpecificAP before the join is tried, so it holds the request even
     * when joining fails; cleared only by resetWifiStatus or setCurWifiBean.
     */
    private WifiBean curWifiBean;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getManager() {
        return mWifiManager;
    }

    public boolean isWifiOpened(Context context) {
        return mWifiManager.isWifiEnabled();
    }

    public void setIsWifiOpened(Context context, boolean opened) {
        mWifiManager.setWifiEnabled(opened);
    }

    /**
     * Switches Wi-Fi. Switching it on is refused (1) while a wired network is up and (2) while
     * the hotspot is on; 0 when done, -1 when the system refused.
     */
    public int setWifi(Context context, boolean enabled) {
        // The wired check comes first, so with both a wired link and the hotspot up the result is
        // 1, not 2; switching off is never refused.
        if (enabled && isEthernetCennected(context)) {
            return WIFI_ETHERNET_UP;
        }
        if (enabled && isWifiApEnabled()) {
            return WIFI_HOTSPOT_ON;
        }
        return mWifiManager.setWifiEnabled(enabled) ? WIFI_DONE : WIFI_FAILED;
    }

    private boolean isWifiApEnabled() {
        try {
            // isWifiApEnabled is looked up at run time; a missing method, a refused call or any
            // other failure reads as hotspot off.
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The hotspot's switch is hidden API; where the platform has none this does nothing.
     */
    public boolean setWifiHotspot(boolean enabled) {
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(mWifiManager, null, enabled);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Back to Wi-Fi off with no network being joined.
     */
    public void resetWifiStatus(Context context) {
        curWifiBean = null;
        mWifiManager.setWifiEnabled(false);
    }

    public boolean isEthernetCennected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device with no Ethernet interface gives null here, which counts as not connected.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return info != null && info.isConnected();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // Never returns null, so callers can iterate the result without a check even when the scan
        // has not finished or was refused.
        return results != null ? results : new ArrayList<ScanResult>();
    }

    /**
     * True when this network is the one Wi-Fi is on now.
     */
    public boolean isConnect(ScanResult scanResult) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // getSSID reports the name inside double quotes, so the scan's bare SSID is wrapped before
        // comparing; network id -1 means not associated with any network.
        return info != null && info.getNetworkId() != -1 && ("\"" + scanResult.SSID + "\"").equals(info.getSSID());
    }

    /**
     * Joins a network with a password; its security type comes from the scan's capabilities.
     */
    public boolean connect(String password, ScanResult scanResult) {
        WifiConfiguration config = newConfig(scanResult.SSID);
        // Capabilities look like "[WPA2-PSK-CCMP][ESS]"; the substring "WPA" also matches WPA2,
        // and it is tested before WEP, so a network listing both is joined as WPA-PSK.
        String capabilities = scanResult.capabilities.toUpperCase();
        if (capabilities.contains("WPA")) {
            // A quoted key is read as a text passphrase rather than as hex.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("WEP")) {
            // The WEP key goes into slot 0 as quoted text, and slot 0 is also chosen as the
            // transmit key.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Any other capabilities are joined as open; the password is then ignored for the join
            // but still stored in curWifiBean.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        curWifiBean = new WifiBean(scanResult.SSID, password);
        return join(config);
    }

    /**
     * Joins an open network.
     */
    public boolean connectSpecificAP(ScanResult scanResult) {
        WifiConfiguration config = newConfig(scanResult.SSID);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        curWifiBean = new WifiBean(scanResult.SSID, "");
        return join(config);
    }

    private WifiConfiguration newConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    private boolean join(WifiConfiguration config) {
        // addNetwork answers -1 when the configuration is rejected, and then nothing is enabled;
        // enableNetwork's true asks the system to disable the other saved networks so this one is
        // preferred.
        int netId = mWifiManager.addNetwork(config);
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    public WifiBean getCurWifiBean() {
        return curWifiBean;
    }

    public void setCurWifiBean(WifiBean curWifiBean) {
        this.curWifiBean = curWifiBean;
    }

    public int getConnNetId() {
        // -1 when Wi-Fi is not associated with any network.
        return mWifiManager.getConnectionInfo().getNetworkId();
    }

    public void disConnectionWifi(int netId) {
        // The network is disabled and removed before the disconnect, so the system does not rejoin
        // it on its own afterwards.
        mWifiManager.disableNetwork(netId);
        mWifiManager.removeNetwork(netId);
        mWifiManager.disconnect();
    }

    public int getIpAddress() {
        return mWifiManager.getConnectionInfo().getIpAddress();
    }

    /**
     * WifiInfo keeps the address with its first byte lowest.
     */
    public String ipIntToString(int ip) {
        // Example: 0x0101A8C0 gives its low byte 0xC0 first, then 0xA8, 0x01, 0x01, which reads as
        // 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The signal in words, by the same steps as the list's icons.
     */
    public static String singlLevToStr(int level) {
        // The level is a negative dBm value, so its size is compared: -40 is at most 50 and gives
        // "强", -60 gives "较强", -85 gives "一般", and anything beyond -100 gives "弱".
        int strength = Math.abs(level);
        if (strength > 100) {
            return "弱";
        } else if (strength > 80) {
            return "一般";
        } else if (strength > 50) {
            return "较强";
        }
        return "强";
    }
}
