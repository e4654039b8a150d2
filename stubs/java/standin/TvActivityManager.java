package standin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * STAND-IN for the TV's activity manager, set in robolectric.properties: the app on top, the
 * processes of the apps run since, and the memory they hold (2048 MB in all, 700 MB for the system,
 * 160 MB for each app's process), so that killing a background process frees its memory.
 */
@Implements(ActivityManager.class)
public class TvActivityManager extends ShadowActivityManager {
    private static final long MB = 1024 * 1024, TOTAL = 2048 * MB, SYSTEM = 700 * MB, PER_APP = 160 * MB;
    private static ComponentName top;
    private static final LinkedHashSet<String> running = new LinkedHashSet<>();

    /** The activity on top of the TV, which Tv keeps current; its app's process runs. */
    static synchronized void setTop(ComponentName activity) {
        top = activity;
        if (activity != null) {
            running.add(activity.getPackageName());
        }
    }

    static synchronized void reset(String ownPackage) {
        top = null;
        running.clear();
        running.add(ownPackage);
    }

    @Implementation
    protected synchronized List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Pids here just count up from this process's own pid, one per tracked package, rather
        // than being the ids the system gave real processes.
        int pid = Process.myPid();
        for (String pkg : running) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid++, new String[]{pkg});
            process.importance = top != null && top.getPackageName().equals(pkg)
                    ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(process);
        }
        return processes;
    }

    @Implementation
    protected synchronized List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // In this stub maxNum is ignored and the list holds at most the one top task (even for
        // maxNum 0), whereas the real method caps the list at maxNum.
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top;
            task.baseActivity = top;
            tasks.add(task);
        }
        return tasks;
    }

    @Implementation
    protected android.os.Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        android.os.Debug.MemoryInfo[] infos = new android.os.Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new android.os.Debug.MemoryInfo();
            // Every pid gets the same fixed 160 MB (163840 KB), whatever process it names, unlike
            // the real per-process measurement.
            infos[i].dalvikPrivateDirty = (int) (PER_APP / 1024);
        }
        return infos;
    }

    @Implementation
    protected synchronized void killBackgroundProcesses(String packageName) {
        if (top == null || !top.getPackageName().equals(packageName)) {
            running.remove(packageName);
        }
        super.killBackgroundProcesses(packageName);
    }

    @Implementation
    protected synchronized void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        outInfo.totalMem = TOTAL;
        outInfo.availMem = TOTAL - SYSTEM - PER_APP * running.size();
        outInfo.threshold = 200 * MB;
        outInfo.lowMemory = outInfo.availMem < outInfo.threshold;
    }

    @Implementation
    protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
        getMemoryInfo(outInfo);
    }
}
