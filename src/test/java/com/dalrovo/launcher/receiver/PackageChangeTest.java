/*
 * Installs an app on the Tv, sends PACKAGE_ADDED with a package: URI, and checks that the app's
 * label shows on the home screen and that FolderManager can find it by package name; then
 * uninstalls it, sends PACKAGE_REMOVED, and checks that the label is gone.
 */
package com.dalrovo.launcher.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.folder.FolderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Tv;

/** Installing or removing an app adds it to or drops it from the desktop grid. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

    @Test
    public void installedAppJoinsTheGridAndRemovedAppLeavesIt() throws Exception {
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        tv.install("com.tv.kuaisou");
        tv.broadcast("android.intent.action.PACKAGE_ADDED", "package:com.tv.kuaisou");
        assertTrue(tv.describe().contains("快搜"));
        // Drawing the label is not enough: the FolderManager built from the top activity must also
        // return a bean for the package.
        assertTrue(FolderManager.getInstance(tv.top()).getAppBeanByPackageName("com.tv.kuaisou") != null);

        tv.uninstall("com.tv.kuaisou");
        tv.broadcast("android.intent.action.PACKAGE_REMOVED", "package:com.tv.kuaisou");
        // Only the shown text is checked after removal; the FolderManager lookup is not checked
        // again.
        assertFalse(tv.describe().contains("快搜"));
    }
}
