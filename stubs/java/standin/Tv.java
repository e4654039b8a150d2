/*
 * Plays the TV box around the launcher under Robolectric by keeping its own stack of activity
 * controllers, its started services and a record of any other app in front. Every action (a key, a
 * broadcast, a start, a cable change) ends in settle(), which drains the activities and services
 * the app asked for, the finished activities, the Wi-Fi radio's changes and a display frame,
 * repeating until a round changes nothing.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the TV box that hosts the launcher under Robolectric: its installed apps (from
 * stubs/data/apps.csv), its activity manager (starting the activities and services the app asks
 * for, and other apps as a name on top), its remote control keys and its broadcasts. It plays
 * the host's part only; everything the launcher does is its own code.
 */
public class Tv {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    /** The package of another app brought to the front, or null while the launcher is on top. */
    public String foreignApp;
    private View focusedWindow;
    private boolean wifiWasOn;
    private int scanListeners;
    private int connectedNetId = -1;
    private Pair<Integer, Boolean> lastJoin;
    private Canvas frame;
    public Intent foreignIntent;
    /** The home app chosen as the default, or null while this launcher is the home app. */
    private String defaultHome;
    private int toastsShown;

    public Tv() {
        // a remote control, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TvActivityManager.reset(app.getPackageName());
        // its storage is mounted, and the permissions the launcher's manifest asks for were
        // granted when it was installed (it targets API 22)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // an activity start that nothing resolves throws ActivityNotFoundException; a chooser is
        // the system's own activity
        shadowOf(app).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        // the box's network cable is plugged in
        plugCable(true);
    }

    /** Installs the apps that apps.csv marks as installed on the TV. */
    public void installApps() throws Exception {
        for (String line : Files.readAllLines(new File("stubs/data/apps.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] app = line.split(",", -1);
            if (app[4].equals("1")) {
                install(app[0]);
            }
        }
    }

    /** Installs one app of apps.csv, with a launcher activity that handles its actions. */
    public void install(String pkg) throws Exception {
        String[] row = app(pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = Integer.parseInt(row[2]);
        info.versionName = row[2] + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = row[1];
        info.applicationInfo.flags = row[3].equals("1") ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = mainActivity(row);
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // each action, with a category, or with its data scheme and type when it takes data:
        // ACTION[#CATEGORY] or ACTION[:SCHEME[:TYPE]]
        for (String action : row[7].split(" ")) {
            if (!action.isEmpty()) {
                String[] parts = action.split("#")[0].split(":");
                IntentFilter filter = new IntentFilter(parts[0]);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                if (action.contains("#")) {
                    filter.addCategory(action.split("#")[1]);
                }
                if (parts.length > 1) {
                    filter.addDataScheme(parts[1]);
                }
                if (parts.length > 2) {
                    filter.addDataType(parts[2]);
                }
                packages.addIntentFilterForActivity(main, filter);
            }
        }
    }

    /** An app's one activity: its class of apps.csv, or MainActivity. */
    private static ComponentName mainActivity(String[] app) {
        return new ComponentName(app[0], app[0] + "." + (app[8].isEmpty() ? "MainActivity" : app[8]));
    }

    private static String[] app(String pkg) throws IOException {
        for (String line : Files.readAllLines(new File("stubs/data/apps.csv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith(pkg + ",")) {
                return line.split(",", -1);
            }
        }
        throw new IllegalArgumentException(pkg + " is not in apps.csv");
    }

    /** Removes an installed app, its activity and that activity's intent filters. */
    public void uninstall(String pkg) throws IOException {
        ComponentName main = mainActivity(app(pkg));
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.clearIntentFilterForActivity(main);
        packages.removeActivity(main);
        packages.removePackage(pkg);
    }

    /** Makes an installed home app the default one, which the HOME intent resolves to first. */
    public void setDefaultHome(String pkg) {
        defaultHome = pkg;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = new ArrayList<>(app.getPackageManager().queryIntentActivities(home, 0));
        for (ResolveInfo info : new ArrayList<>(homes)) {
            if (info.activityInfo.packageName.equals(pkg)) {
                homes.remove(info);
                homes.add(0, info);
            }
        }
        shadowOf(app.getPackageManager()).setResolveInfosForIntent(home, homes);
    }

    /** A network cable plugged in or pulled out, as the connectivity service reports it. */
    public void plugCable(boolean plugged) {
        NetworkInfo.DetailedState detailed = plugged ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_ETHERNET, 0, true,
                plugged ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, info);
        shadowOf(connectivity).setActiveNetworkInfo(plugged ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_ETHERNET));
        settle();
    }

    /** Starts the launcher as the TV does: its launcher intent. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Another app starts one of the launcher's exported activities by its intent. */
    public void startActivity(String className) throws PackageManager.NameNotFoundException {
        ComponentName component = new ComponentName(app, className);
        if (!app.getPackageManager().getActivityInfo(component, 0).exported) {
            throw new SecurityException(className + " is not exported");
        }
        start(new Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()));
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null) {
            return;
        }
        if (!component.getPackageName().equals(app.getPackageName())) {
            if (!stack.isEmpty() && foreignApp == null) {
                stack.get(stack.size() - 1).pause().stop();
            }
            // The other app's activity is never created here, unlike on Android, where it would be
            // launched; only its package and intent are kept, and the launcher's top activity is
            // paused and stopped.
            foreignApp = component.getPackageName();
            foreignIntent = intent;
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            int existing = stack.size() - 1;
            while (existing >= 0 && stack.get(existing).get().getClass() != type) {
                existing--;
            }
            // Only singleTask reuses an existing instance; singleTop and flags such as
            // FLAG_ACTIVITY_CLEAR_TOP are not honoured here as they are on Android, so any other
            // start pushes a new instance.
            if (existing >= 0 && app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // singleTask: the activities above that one end, and it comes to the front
                boolean resumed = foreignApp == null && existing == stack.size() - 1;
                while (stack.size() - 1 > existing) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(existing).newIntent(intent);
                if (!resumed) {
                    stack.get(existing).restart().resume();
                }
                foreignApp = null;
                return;
            }
            if (!stack.isEmpty() && foreignApp == null) {
                // The covered activity is only paused, whereas Android also stops an activity that
                // a full-screen one covers.
                stack.get(stack.size() - 1).pause();
            }
            foreignApp = null;
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and plays the activity manager until nothing is pending: started
     * activities and services are created, finished activities destroyed.
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                start(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                try {
                    if (!services.containsKey(name)) {
                        Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                        services.put(name, Robolectric.buildService(type, intent).create().get());
                    }
                    // Every start passes flags 0 and startId 1, while Android gives each start a
                    // new, increasing startId.
                    services.get(name).onStartCommand(intent, 0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                Service service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    // onDestroy runs as soon as the stop is asked for, while Android keeps a
                    // service alive while clients are still bound to it.
                    service.onDestroy();
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    controller.pause().stop().destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty() && foreignApp == null) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            changed |= wifi();
            TvActivityManager.setTop(foreignApp != null ? foreignIntent.resolveActivity(app.getPackageManager())
                    : stack.isEmpty() ? null : top().getComponentName());
            showFrame();
            if (!changed) {
                return;
            }
        }
    }

    /**
     * The Wi-Fi radio's part, with the access points of stubs/data/wifi.csv: a scan's results once
     * Wi-Fi is on and whenever a new listener for them registers, joining the network last
     * enabled when its password is right, and leaving it when its configuration is dropped.
     */
    private boolean wifi() {
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager radio = shadowOf(manager);
        boolean on = manager.isWifiEnabled();
        int listeners = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            listeners += wrapper.getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ? 1 : 0;
        }
        boolean changed = false;
        if (on && (!wifiWasOn || listeners > scanListeners)) {
            List<ScanResult> results = new ArrayList<>();
            for (String[] ap : accessPoints()) {
                // Every access point reports the same 2437 MHz frequency and a made-up BSSID, and
                // results come only when Wi-Fi turns on or a scan listener registers, never in
                // answer to startScan as on Android.
                results.add(ShadowScanResult.newInstance(ap[0], "02:00:00:00:00:0" + results.size(), ap[1], Integer.parseInt(ap[2]), 2437));
            }
            radio.setScanResults(results);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            changed = true;
        }
        if (!on && wifiWasOn) {
            radio.setScanResults(new ArrayList<ScanResult>());
            if (connectedNetId != -1) {
                leave();
            }
        }
        wifiWasOn = on;
        scanListeners = listeners;
        Pair<Integer, Boolean> join = radio.getLastEnabledNetwork();
        if (on && join != null && join.second && !join.equals(lastJoin)) {
            lastJoin = join;
            join(radio.getWifiConfiguration(join.first));
            changed = true;
        }
        if (connectedNetId != -1 && (radio.getWifiConfiguration(connectedNetId) == null || !radio.isNetworkEnabled(connectedNetId))) {
            leave();
            changed = true;
        }
        return changed;
    }

    private List<String[]> accessPoints() {
        List<String[]> rows = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(new File("stubs/data/wifi.csv").toPath(), StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                rows.add(line.split(",", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private void join(WifiConfiguration config) {
        String ssid = config.SSID.replace("\"", "");
        String key = config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
        for (String[] ap : accessPoints()) {
            if (!ap[0].equals(ssid)) {
                continue;
            }
            if (!ap[3].isEmpty() && !("\"" + ap[3] + "\"").equals(key)) {
                app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
                return;
            }
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setNetworkId(config.networkId);
            shadowOf(info).setRssi(Integer.parseInt(ap[2]));
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            try {
                shadowOf(info).setInetAddress(InetAddress.getByName(ap[4]));
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            connectedNetId = config.networkId;
            network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        }
    }

    private void leave() {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        connectedNetId = -1;
        network(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    private void network(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(connectivity).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? info : null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
    }

    /**
     * The display's part: the window on top has the input focus, and every shown window is drawn
     * once more.
     */
    private void showFrame() {
        View window = window();
        if (window != focusedWindow) {
            if (focusedWindow != null && focusedWindow.isAttachedToWindow()) {
                windowFocus(focusedWindow, false);
            }
            if (window != null) {
                windowFocus(window, true);
            }
            focusedWindow = window;
        }
        // one frame's time, in which the choreographer lays the windows out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (window != null) {
            if (frame == null) {
                frame = new Canvas(Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                        app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
            }
            if (foreignApp == null) {
                draw(top().getWindow().getDecorView());
            }
            if (foreignApp != null || window != top().getWindow().getDecorView()) {
                draw(window);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a window at this frame's time, as its ViewRootImpl would; view animations run by it. */
    private void draw(View window) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(window);
            if (info == null) {
                return;
            }
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        window.draw(frame);
    }

    private void windowFocus(View window, boolean hasFocus) {
        try {
            Object root = window.getClass().getMethod("getViewRootImpl").invoke(window);
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(hasFocus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper while real time passes, its clock kept in step, so timers and network
     * answers arrive.
     */
    public void waitSeconds(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            settle();
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        settle();
    }

    /** The window keys go to: the newest dialog shown, else the top activity. */
    public View window() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null || foreignApp != null ? null : top().getWindow().getDecorView();
    }

    /** The newest dialog shown; over another app, only a system window (such as a system alert). */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && (foreignApp == null
                    || dialogs.get(i).getWindow().getAttributes().type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** One press of a remote key by its name (DPAD_CENTER, MENU, 1...), as the input system delivers it. */
    public void press(String name) throws Exception {
        press(name, false);
    }

    public void press(String name, boolean longPress) throws Exception {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_HOME) {
            // the system tells apps through the close-dialogs broadcast, then shows the default
            // home app
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            settle();
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(home, 0)) {
                if (info.activityInfo.packageName.equals(defaultHome != null ? defaultHome : app.getPackageName())) {
                    start(home.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                    break;
                }
            }
            settle();
            return;
        }
        // With another app in front and no system window over it, keys other than BACK are dropped
        // and BACK brings the launcher back at once, while on Android that app would receive the
        // keys.
        if (foreignApp != null && window() == null) {
            if (code == KeyEvent.KEYCODE_BACK) {
                foreignApp = null;
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
            settle();
            return;
        }
        long now = SystemClock.uptimeMillis();
        deliver(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress) {
            // the key is held: the long-press time passes, and the input system repeats the key
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            // Only one repeat is delivered, while Android keeps repeating the key for as long as
            // it is held.
            deliver(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        deliver(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        settle();
    }

    private void deliver(KeyEvent event) throws Exception {
        View window = window();
        Object root = window.getClass().getMethod("getViewRootImpl").invoke(window);
        Method dispatch = root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class);
        dispatch.invoke(root, event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The on-screen keyboard's part: text typed into the focused field. */
    public void type(String text) {
        View focused = window().findFocus();
        if (focused instanceof TextView && ((TextView) focused).onCheckIsTextEditor()) {
            ((TextView) focused).append(text);
        }
        settle();
    }

    /**
     * A broadcast from the system, with an optional data URI. Robolectric matches the receivers of
     * the manifest by their actions alone, so the system's part delivers a broadcast with data to
     * the manifest's receivers whose filters match it, data included.
     */
    public void broadcast(String action, String data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                try {
                    ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                            .onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        app.sendBroadcast(intent);
        settle();
    }

    /** The runtime's handling of an exception no code caught on the main thread. */
    public void crash(Throwable error) {
        // Only the handler runs; no process or activity ends afterwards, unlike Android, where an
        // uncaught exception ends the process.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), error);
    }

    /** Ends every activity, dialog and service, as when the process dies. */
    public void close() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                // A process killed on Android runs no lifecycle callbacks, while here every
                // activity is paused, stopped and destroyed, and every service destroyed.
                controller.pause().stop().destroy();
            }
        }
        stack.clear();
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        foreignApp = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a person sees: the top activity, the dialog, the focused view and the texts shown. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        text.append("activity: ").append(foreignApp == null ? top() == null ? "none" : top().getClass().getSimpleName()
                : Intent.ACTION_CHOOSER.equals(foreignIntent.getAction()) ? chooser() : foreignApp + " (another app)");
        Dialog dialog = dialog();
        text.append("\ndialog: ").append(dialog == null ? "none" : dialog.getClass().getSimpleName());
        View window = window();
        View focused = window == null ? null : window.findFocus();
        text.append("\nfocused: ").append(focused == null ? "none" : name(focused));
        List<String> texts = new ArrayList<>();
        if (top() != null && foreignApp == null) {
            collectTexts(top().getWindow().getDecorView(), texts);
        }
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        text.append("\ntexts: ").append(texts);
        text.append("\noverlays: ").append(overlays());
        // a toast shown since the last report
        int toasts = ShadowToast.shownToastCount();
        text.append("\ntoast: ").append(toasts > toastsShown ? ShadowToast.getTextOfLatestToast() : "none");
        toastsShown = toasts;
        return text.toString();
    }

    /** The system's chooser on top: its title, the intent it offers and the apps that take it. */
    private String chooser() {
        Intent target = foreignIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        List<String> apps = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
            apps.add(info.loadLabel(app.getPackageManager()) + " (" + info.activityInfo.packageName + ")");
        }
        return "the system's chooser \"" + foreignIntent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for "
                + target.getAction() + ": " + apps;
    }

    /** The texts of the windows an app added over the screen, such as a notice. */
    public List<String> overlays() {
        List<String> texts = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object view : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
                boolean activityOrDialog = false;
                for (ActivityController<? extends Activity> activity : stack) {
                    activityOrDialog |= view == activity.get().getWindow().getDecorView();
                }
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    activityOrDialog |= dialog.getWindow() != null && view == dialog.getWindow().getDecorView();
                }
                if (!activityOrDialog && view instanceof View && ((View) view).getWindowToken() != null) {
                    collectTexts((View) view, texts);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    /** The texts shown in one view and its children. */
    public String describe(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts.toString();
    }

    private String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " " + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        String label = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        List<String> inside = new ArrayList<>();
        View selected = view instanceof AdapterView ? ((AdapterView<?>) view).getSelectedView() : null;
        collectTexts(selected != null ? selected : view, inside);
        return view.getClass().getSimpleName() + id + label + (label.isEmpty() && !inside.isEmpty() ? " " + inside : "");
    }

    private void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** A PNG of the screen: the top activity with the shown dialog over it. */
    public void screenshot(File file) throws Exception {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        if (foreignApp == null && top() != null) {
            top().getWindow().getDecorView().draw(canvas);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // The dim amount is fixed and the dialog always centred, while Android takes both from
            // the dialog window's attributes.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
