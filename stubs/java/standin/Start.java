package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the launcher on the stand-in TV, with the stand-in server, and plays the steps
 * given in the system property "steps" (separated by spaces):
 * a key name (DPAD_RIGHT, DPAD_CENTER, MENU, BACK, HOME, 0-9), long:KEY, wait:SECONDS,
 * broadcast:ACTION[:DATA_URI], text:TYPED, install:PACKAGE, uninstall:PACKAGE, home:PACKAGE,
 * start:ACTIVITY, cable:in, cable:out, crash, restart.
 * After the launch and after each step it prints what is on screen and saves
 * target/start/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        tv.waitSeconds(2);
        show(tv, 0, "launch");
        String steps = System.getProperty("steps", "").trim();
        int index = 1;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            play(tv, step);
            tv.waitSeconds(0.5);
            show(tv, index++, step);
        }
        tv.close();
        server.stop();
    }

    private void play(Tv tv, String step) throws Exception {
        String[] parts = step.split(":", 3);
        switch (parts[0]) {
            case "wait":
                tv.waitSeconds(Double.parseDouble(parts[1]));
                break;
            case "long":
                tv.press(parts[1], true);
                break;
            case "broadcast":
                tv.broadcast(parts[1], parts.length > 2 ? parts[2] : null);
                break;
            case "install":
                tv.install(parts[1]);
                // The system also puts extras such as EXTRA_UID into PACKAGE_ADDED and
                // PACKAGE_REMOVED, while this step sends only the package URI.
                tv.broadcast("android.intent.action.PACKAGE_ADDED", "package:" + parts[1]);
                break;
            case "uninstall":
                tv.uninstall(parts[1]);
                tv.broadcast("android.intent.action.PACKAGE_REMOVED", "package:" + parts[1]);
                break;
            case "home":
                tv.setDefaultHome(parts[1]);
                break;
            case "start":
                tv.startActivity(parts[1]);
                break;
            case "cable":
                tv.plugCable(parts[1].equals("in"));
                break;
            case "text":
                tv.type(parts[1]);
                break;
            case "crash":
                tv.crash(new IllegalStateException("crash step of the start"));
                break;
            case "restart":
                tv.close();
                tv.launch();
                break;
            default:
                tv.press(step);
        }
    }

    private void show(Tv tv, int index, String step) throws Exception {
        File png = new File(String.format("target/start/%02d.png", index));
        tv.screenshot(png);
        System.out.println("== step " + index + ": " + step + "\n" + tv.describe() + "\nscreen: " + png.getPath());
    }
}
