/*
 * Launches the home screen and reads which drawable resource fills img_network as the network
 * changes. The expected sequence is wired at start, none after unplugging, Wi-Fi after joining an
 * open network, none once Wi-Fi is off, and wired again after plugging back in.
 */
package com.dalrovo.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.dalrovo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Tv;

/** A network change switches the home strip's icon between Wi-Fi, wired and none. */
@RunWith(RobolectricTestRunner.class)
public class NetworkIconTest {

    private int icon(Tv tv) {
        ImageView network = tv.top().findViewById(R.id.img_network);
        // Robolectric's getCreatedFromResId reports the resource a drawable was loaded from, so
        // the test compares resource ids rather than images.
        return shadowOf(network.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iconFollowsTheNetwork() throws Exception {
        Tv tv = new Tv();
        tv.launch();
        // The 2.5-second wait comes before the first check, so the launch has time to set its
        // first icon.
        tv.waitSeconds(2.5);
        assertEquals(R.drawable.youxian, icon(tv));
        tv.plugCable(false);
        assertEquals(R.drawable.no_network, icon(tv));

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration cafe = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, and KeyMgmt.NONE makes it
        // an open network.
        cafe.SSID = "\"Cafe\"";
        cafe.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.enableNetwork(wifi.addNetwork(cafe), true);
        tv.settle();
        ImageView network = tv.top().findViewById(R.id.img_network);
        assertEquals(R.drawable.wifi_sel, icon(tv));
        // Besides the resource, the Wi-Fi drawable's level must be 70 for this connection.
        assertEquals(70, network.getDrawable().getLevel());

        wifi.setWifiEnabled(false);
        tv.settle();
        assertEquals(R.drawable.no_network, icon(tv));
        tv.plugCable(true);
        assertEquals(R.drawable.youxian, icon(tv));
    }
}
