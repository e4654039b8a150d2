/*
 * Opens WifiListActivity with the cable unplugged and Wi-Fi on, then checks the list rows,
 * switching Wi-Fi off and on from the first row, joining locked and open networks, and the status
 * dialog. Row 0 is the on/off switch and rows 1 to 3 are the networks. Passwords are stored in the
 * "wifi" preferences under the bare SSID: a correct one is kept, a wrong one is refused with a
 * toast and not kept, and forgetting a network sets its entry to an empty string.
 */
package com.dalrovo.launcher.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.dalrovo.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Tv;

/** The Wi-Fi screen's jobs, with the access points of the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class WifiListTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own Tv, which is closed
     * afterwards.
     */
    private final Tv tv = new Tv();

    @After
    public void closeTv() {
        tv.close();
    }
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same WifiManager the screen uses, so the tests can read the connection it makes.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void openWifiScreen() {
        // Wi-Fi is used without the network cable
        tv.plugCable(false);
        // Wi-Fi is turned on before the screen starts, so the first draw already lists the
        // networks.
        wifi.setWifiEnabled(true);
        // NEW_TASK is needed to start an activity from the application context.
        app.startActivity(new Intent(app, WifiListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.settle();
    }

    private String row(int position) {
        ListView list = tv.top().findViewById(R.id.list);
        // Builds a new row view from the adapter rather than reading one on screen, so any
        // position can be checked.
        View row = list.getAdapter().getView(position, null, list);
        return tv.describe(row);
    }

    private void open(int position) throws Exception {
        // position moves down from the switch row, then OK opens that row.
        for (int i = 0; i < position; i++) {
            tv.press("DPAD_DOWN");
        }
        tv.press("DPAD_CENTER");
    }

    private void join(String password) throws Exception {
        // The typed password goes into the dialog's field. Down and OK then press the connect
        // button.
        tv.type(password);
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
    }

    @Test
    public void listsTheNetworksWithSignalAndLock() {
        ListView list = tv.top().findViewById(R.id.list);
        // Four rows: the switch row and three networks.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(1).contains("HomeNet"));
        View cafe = list.getAdapter().getView(2, null, list);
        // Cafe is open, so its lock icon is gone, while HomeNet shows one.
        assertEquals(View.GONE, cafe.findViewById(R.id.img_wifi_lock).getVisibility());
        View home = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_wifi_lock).getVisibility());
    }

    @Test
    public void theFirstRowSwitchesWifiOffAndOn() throws Exception {
        // LEFT on the switch row turns Wi-Fi off and leaves only the switch row.
        tv.press("DPAD_LEFT");
        assertFalse(wifi.isWifiEnabled());
        assertEquals(1, ((ListView) tv.top().findViewById(R.id.list)).getAdapter().getCount());
        // OK turns Wi-Fi back on and the three networks return.
        tv.press("DPAD_CENTER");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(4, ((ListView) tv.top().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aLockedNetworkAsksForItsPasswordJoinsAndRemembersIt() throws Exception {
        open(1);
        assertTrue(tv.dialog() instanceof WifiConnDialog);
        join("home1234");
        // getSSID returns the name in quotes.
        assertEquals("\"HomeNet\"", wifi.getConnectionInfo().getSSID());
        // The password is stored under the bare SSID, without quotes.
        assertEquals("home1234", app.getSharedPreferences("wifi", 0).getString("HomeNet", ""));
        // OK on the now-connected row opens the status dialog instead of the password dialog.
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof WifiStatusDialog);
    }

    @Test
    public void aRememberedPasswordJoinsWithoutAsking() throws Exception {
        // Committed before the row is opened, so the stored password is found and no dialog
        // appears.
        app.getSharedPreferences("wifi", 0).edit().putString("Office", "office888").commit();
        open(3);
        assertEquals(null, tv.dialog());
        assertEquals("\"Office\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void aWrongPasswordIsToldAndNotKept() throws Exception {
        open(1);
        join("guess");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Nothing is stored for HomeNet after the wrong password.
        assertEquals("", app.getSharedPreferences("wifi", 0).getString("HomeNet", ""));
    }

    @Test
    public void anOpenNetworkJoinsAtOnce() throws Exception {
        open(2);
        assertEquals(null, tv.dialog());
        assertEquals("\"Cafe\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void theStatusDialogShowsTheConnectionAndForgetsIt() throws Exception {
        open(1);
        join("home1234");
        tv.press("DPAD_CENTER");
        String status = tv.describe(tv.dialog().getWindow().getDecorView());
        // The status shows the state, the signal strength and the IP address.
        assertTrue(status, status.contains("已连接") && status.contains("强") && status.contains("192.168.1.23"));
        tv.press("DPAD_CENTER");
        // A network id of -1 means the TV is no longer connected.
        assertEquals(-1, wifi.getConnectionInfo().getNetworkId());
        // The default here is x, so reading an empty string proves the entry was set to empty
        // rather than removed.
        assertEquals("", app.getSharedPreferences("wifi", 0).getString("HomeNet", "x"));
    }

    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        open(1);
        join("");
        // An empty field shows this toast and no connection is attempted.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, wifi.getConnectionInfo().getNetworkId());
    }
}
