/*
 * Decides what a download/install button for an app should do, and can carry that out.
 * getAppStatus first checks whether the package is installed. It then reads the downloader's
 * stored record through getDownloadStatus, drops records whose file is gone or whose download
 * failed, and maps the result to EnumAppStatus. doDownloadButtonOnClick debounces the tap and
 * turns that status into a button action. It can also pause, resume, launch or install the app
 * itself, and it reports the action to a callback through an Rx chain. The debounce timestamp
 * lives on the single shared instance, so all callers using getInstance share one 350 ms window.
 */
package com.dalrovo.launcher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.DownloadManager;
import com.dalvino.downloader.db.DBController;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.util.DownloadAppNewStatusUtils.IDownloadButtonClickCallback.EnumDownloadButtonClickedAction;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class DownloadAppNewStatusUtils {


    /**
     * Shared instance returned by getInstance; its lastOperateTime is the only mutable state in
     * the class.
     */
    private static final DownloadAppNewStatusUtils instance = new DownloadAppNewStatusUtils();




    /**
     * Reads the stored download record for app_id and returns its status, or idle when there is
     * none. A completed or paused record whose file is missing is deleted through DownloadManager
     * and reported as idle, so a stale record cannot show as resumable or installable. For
     * example, a paused record whose partial file was removed yields idle, and the record is gone
     * afterwards.
     */
    public static DownloadStatus getDownloadStatus(String app_id) {
        DownloadStatus curDownloadStatus = DownloadStatus.idle;
        DownloadEntry entity = DBController.getInstance(ZMApplication.getInstance()).queryById(app_id);

        if (entity == null) {
            curDownloadStatus = DownloadStatus.idle;
        } else {
            // Only these two states are checked against the disk; downloading, waiting and the
            // other statuses are returned exactly as stored.
            if (entity.status == DownloadStatus.completed || entity.status == DownloadStatus.paused) {
                File f = DownloadConfig.getConfig().getDownloadFile(entity.url, ZMApplication.getInstance());
                if (f == null || !f.exists()) {
                    DownloadManager.getInstance(ZMApplication.getInstance()).deleteDownloadEntry(true, entity.url, entity.id + "");
                    curDownloadStatus = DownloadStatus.idle;
                } else {
                    curDownloadStatus = entity.status;
                }
            } else {
                curDownloadStatus = entity.status;
            }
        }

        return curDownloadStatus;
    }

    public static DownloadAppNewStatusUtils getInstance() {
        return instance;
    }


    /**
     * Returns the downloaded file only when the record is completed and the file exists with
     * exactly totalLength bytes; any other state, a missing record or a size mismatch gives null.
     * For example, totalLength 5,000,000 with a 4,999,000-byte file returns null. Unlike
     * getDownloadStatus and getAppStatus, this deletes nothing.
     */
    public static File getLocalApp(final Context context, DownloadEntry data) {

        DownloadStatus curDownloadStatus = DBController.getInstance(context).findState(data.id + "");
        File f = null;
        switch (curDownloadStatus) {
            case completed:
                DownloadEntry entity = DownloadManager.getInstance(context).queryDownloadEntry(data.id + "");
                if (entity != null) {
                    f = DownloadConfig.getConfig().getDownloadFile(entity.url, context);
                    System.out.println(" File recode ==" + f.getPath());
                    System.out.println(" f.exists() ==" + f.exists());
                    System.out.println(" f.length()==" + f.length());
                    System.out.println(" entity.totalLength==" + entity.totalLength);
                    if (!f.exists() || f.length() != entity.totalLength) {
                        f = null;
                    }
                }
                break;
            default:

                f = null;
                break;
        }
        return f;

    }

    /**
     * Button-level states; getAppStatus maps downloader DownloadStatus values onto these and adds
     * installed and unknown for cases the downloader record cannot express.
     */
    public enum EnumAppStatus {
        AppStatus_unknow, AppStatus_need_download, AppStatus_need_update, AppStatus_installed, AppStatus_downloadTask_downloaded,
        AppStatus_downloadTask_pause, AppStatus_downloadTask_pauseing, AppStatus_downloadTask_resume, AppStatus_downloadTask_cancel, AppStatus_downloadTask_idle, AppStatus_downloadTask_error, AppStatus_downloadTask_wait, AppStatus_downloadTask_downloading, AppStatus_downloadTask_connecting
    }

    /**
     * Debounce window in milliseconds used by isOperateVailed.
     */
    private final long VAILED_OPERATE_PERIOD = 350;
    private long lastOperateTime;

    // Ignores clicks that arrive within VAILED_OPERATE_PERIOD ms of the last accepted one.
    private boolean isOperateVailed() {
        long now = System.currentTimeMillis();

        // Example: an accepted tap at 1000 ms sets lastOperateTime, and a tap at 1200 is dropped
        // (200 < 350) without moving the timestamp. A tap at 1360 is then accepted. Because the
        // field is per instance, taps on different buttons that share getInstance also cancel each
        // other inside the window.
        if (now - lastOperateTime < VAILED_OPERATE_PERIOD) {
            return false;
        }

        lastOperateTime = now;

        return true;
    }

    /**
     * Handles one tap on a download button. The status lookup, any pause, resume or launch, and
     * the choice of action run inside the Observable; the chosen action then reaches the
     * subscriber, which does the install step and calls listener. When isHandler is false nothing
     * is changed, and the listener only learns which action the tap means. Debounced taps emit
     * nothing, so the listener is not called for them.
     */
    public void doDownloadButtonOnClick(final Activity context, final DownloadEntry downLoadEntity, final IDownloadButtonClickCallback listener, final boolean isHandler) {
        Observable.Transformer<EnumDownloadButtonClickedAction, EnumDownloadButtonClickedAction> trans = RxUtils
                .defaultSchedulers();
        Observable<EnumDownloadButtonClickedAction> obsv = Observable.create(new Observable.OnSubscribe<EnumDownloadButtonClickedAction>() {

            @Override
            public void call(Subscriber<? super EnumDownloadButtonClickedAction> subscriber) {
                // The debounce check runs before any status query, so a dropped tap costs no
                // database or package lookups.
                if (isOperateVailed()) {

                    EnumDownloadButtonClickedAction action = null;
                    // getAppStatus may delete stale or failed records as a side effect, so the
                    // status used below already reflects that cleanup.
                    EnumAppStatus status = getAppStatus(context, downLoadEntity);
                    switch (status) {
                        // Every state without a usable download, connecting included, maps to
                        // doStart. This method never starts a download itself, so the listener
                        // must act on doStart.
                        case AppStatus_downloadTask_idle:
                        case AppStatus_need_download:
                        case AppStatus_need_update:
                        case AppStatus_unknow:
                        case AppStatus_downloadTask_cancel:
                        case AppStatus_downloadTask_connecting:

                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doStart;

                            break;
                        case AppStatus_installed:
                         if (isHandler) {
                                run(context, downLoadEntity.packName);
                            }
                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_runApp;
                            break;

                        // Resumed and waiting tasks are paused using the entry looked up from
                        // DownloadManager by id. If no record is found, the pause is skipped but
                        // doPuase is still reported.
                        case AppStatus_downloadTask_resume:
                            if (isHandler) {
                                DownloadEntry de = getDownloadEntry(downLoadEntity.id);
                                if (de != null) {
                                    DownloadManager.getInstance(ZMApplication.getInstance()).pause(de);
                                }
                            }
                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doPuase;
                            break;
                        case AppStatus_downloadTask_wait:
                            if (isHandler) {
                                DownloadEntry de = getDownloadEntry(downLoadEntity.id);
                                if (de != null) {
                                    DownloadManager.getInstance(ZMApplication.getInstance()).pause(de);
                                }

                            }
                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doPuase;
                            break;
                        case AppStatus_downloadTask_downloading:
                            // Unlike the other branches, the record is fetched even when isHandler
                            // is false, because the progress check below reads it.
                            DownloadEntry de = getDownloadEntry(downLoadEntity.id);
                            if (!(de == null || de.progress <= 99 || de.progress >= 100)) {
                                return;
                            }
                            if (isHandler && de != null) {
                                DownloadManager.getInstance(ZMApplication.getInstance()).pause(de);
                            }
                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doPuase;
                            break;

                        // Paused tasks are resumed, again only when isHandler is set and the
                        // record still exists.
                        case AppStatus_downloadTask_pause:
                            if (isHandler) {
                                DownloadEntry mydata = getDownloadEntry(downLoadEntity.id);
                                if (mydata != null) {
                                    DownloadManager.getInstance(ZMApplication.getInstance()).resume(mydata);
                                }

                            }
                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doResume;
                            break;

                        // The install is not done here but in onNext, after the action has passed
                        // through the scheduler transform.
                        case AppStatus_downloadTask_downloaded:

                            action = EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doInstall;
                            break;
                        default:
                            break;
                    }
                    // A status with no case, such as AppStatus_downloadTask_pauseing, leaves
                    // action null, so a tap while a pause is in progress emits nothing.
                    if (action != null) {

                        subscriber.onNext(action);
                    }

                }
            }
        });
        // The transform is applied before subscribing, so both the OnSubscribe body and onNext run
        // on whatever schedulers RxUtils.defaultSchedulers sets up.
        obsv = obsv.compose(trans);
        obsv.subscribe(new Subscriber<EnumDownloadButtonClickedAction>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(EnumDownloadButtonClickedAction action) {

                // doInstall is the only action whose side effect happens in the subscriber; the
                // listener is still called afterwards with the same action.
                if (action == EnumDownloadButtonClickedAction.Action_downloadButton_onclick_doInstall) {
                    if (isHandler) {
                        DownloadFileInstallHelper.doInstallApk(context, downLoadEntity);
                    }
                }
                if (listener != null) {
                    listener.OnDownloadButtonClicked(action);
                }
            }

        });


    }

    /**
     * Looks the entry up by id through DownloadManager; null means there is no stored record.
     */
    private DownloadEntry getDownloadEntry(String id) {
        return DownloadManager.getInstance(ZMApplication.getInstance()).queryDownloadEntry("" + id);


    }

    /**
     * Builds the button state for data, and the order matters. A missing packName or id gives
     * unknown, an installed package wins over any download record, and only then is the downloader
     * status consulted. The completed and error branches delete the stored entry and report idle,
     * so merely asking for the status can reset a download.
     */
    public EnumAppStatus getAppStatus(final Activity context, final DownloadEntry data) {


        if (data.packName == null || TextUtil.isEmpty(data.id)) {
            return EnumAppStatus.AppStatus_unknow;
        }


        if (isAppInstalled(data.packName)) {
            return EnumAppStatus.AppStatus_installed;
        } else {

            DownloadStatus curDownloadStatus = getDownloadStatus( data.id);
            System.out.println("curDownloadStatus ==" + curDownloadStatus);

            switch (curDownloadStatus) {
                case completed:
                    // Completed is rechecked more strictly here than in getDownloadStatus: the
                    // file must also be exactly totalLength bytes. For example, totalLength 2048
                    // with a 2048-byte file gives downloaded, while a 1900-byte file falls through
                    // to delete and idle.
                    DownloadEntry record = DownloadManager.getInstance(context).queryDownloadEntry(data.id + "");
                    if (record != null) {

                        File f = DownloadConfig.getConfig().getDownloadFile(record.url, context);
                        System.out.println(" File recode ==" + f.getPath());
                        System.out.println(" f.exists() ==" + f.exists());
                        System.out.println(" f.length()==" + f.length());
                        System.out.println(" entity.totalLength==" + record.totalLength);
                        if (f.exists() && f.length() == record.totalLength) {
                            return EnumAppStatus.AppStatus_downloadTask_downloaded;
                        }
                    }
                    // Reached when the record is gone or the file is incomplete; deleting the
                    // entry lets the next tap start over through doStart.
                    DownloadManager.getInstance(ZMApplication.getInstance()).deleteDownloadEntry(true, data.url, data.id + "");
                    System.out.println(" delete recode ");
                    return EnumAppStatus.AppStatus_downloadTask_idle;
                case idle:
                    return EnumAppStatus.AppStatus_downloadTask_idle;
                case paused:
                    return EnumAppStatus.AppStatus_downloadTask_pause;
                case pauseding:
                    return EnumAppStatus.AppStatus_downloadTask_pauseing;
                case resumed:
                    return EnumAppStatus.AppStatus_downloadTask_resume;
                case cancelled:
                    return EnumAppStatus.AppStatus_downloadTask_cancel;
                case error:
                    // A failed download is discarded and shown as idle, so the button offers a
                    // fresh start instead of an error state.
                    DownloadManager.getInstance(ZMApplication.getInstance()).deleteDownloadEntry(true, data.url, data.id + "");
                    System.out.println(" error    error  error error");
                    return EnumAppStatus.AppStatus_downloadTask_idle;
                case waiting:
                    return EnumAppStatus.AppStatus_downloadTask_wait;
                case downloading:
                    return EnumAppStatus.AppStatus_downloadTask_downloading;
                case connecting:
                    return EnumAppStatus.AppStatus_downloadTask_connecting;
                default:
                    return EnumAppStatus.AppStatus_unknow;
            }
        }
    }

    /**
     * Delegates to AppManager.checkAPP; a null package name counts as not installed.
     */
    public boolean isAppInstalled(String packName) {

        if (packName != null) {
            return AppManager.checkAPP(packName);
        }

        return false;
    }

    /**
     * Launches packname, trying the package's launch intent first. Failing that, it asks
     * PackageManager for an activity in the package answering ACTION_MAIN with CATEGORY_HOME and
     * starts the first match by explicit component. If neither exists, nothing is started and no
     * error is raised.
     */
    public void run(Activity context, String packname) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packname);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            PackageInfo pi = null;
            try {
                // getPackageInfo throws when the package is not installed; that is only logged and
                // leaves pi null, which ends the fallback.
                pi = context.getPackageManager().getPackageInfo(packname, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pi != null) {
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_HOME);
                resolveIntent.setPackage(pi.packageName);

                List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
                if (apps.size() > 0) {
                    ResolveInfo ri = apps.iterator().next();
                    if (ri != null) {
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;

                        Intent myLauncherIntent = new Intent(Intent.ACTION_MAIN);
                        myLauncherIntent.addCategory(Intent.CATEGORY_HOME);
                        myLauncherIntent.setComponent(new ComponentName(packageName, className));

                        context.startActivity(myLauncherIntent);
                    }
                }
            }

        }
    }

    /**
     * Receives the action chosen for a tap, after any work done when isHandler is true.
     */
    public interface IDownloadButtonClickCallback {

        public void OnDownloadButtonClicked(EnumDownloadButtonClickedAction action);

        enum EnumDownloadButtonClickedAction {
            Action_downloadButton_onclick_runApp, Action_downloadButton_onclick_doPuase, Action_downloadButton_onclick_doCancel, Action_downloadButton_onclick_doResume, Action_downloadButton_onclick_doInstall, Action_downloadButton_onclick_doStart
        }

    }


}
