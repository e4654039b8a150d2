/*
 * Shows a bottom grid of the apps that are currently on the desktop, so the user can pick one to
 * add to a given folder. Picking an app saves the move through FolderManager, opens a new
 * FolderDialog for the updated folder, and then closes this dialog. setBottom calls from that
 * folder dialog are passed on to the caller's callback.
 */
package com.dalrovo.launcher.folder;

import android.app.Dialog;
import android.content.Context;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.ui.AppGridBottomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddAppToFolderDialog extends AppGridBottomDialog implements AppGridBottomDialog.PopupGridDialogCallback {

    private Context context;
    private FolderBean folderBean;
    private FolderManager folderManager;
    private AddFolderDialogCallback callback;

    /**
     * Static, so it is shared by every instance and holds the folder dialog opened most recently
     * from any of them.
     */
    public static Dialog folderDialog = null;

    public AddAppToFolderDialog(Context _context, int themeId, FolderBean folderBean, AddFolderDialogCallback _callback) {
        super(_context, themeId);
        context = _context;
        this.folderBean = folderBean;
        callback = _callback;
        folderManager = FolderManager.getInstance(context);

        // There is one section, so there is one title: the fixed prefix joined to the folder
        // label.
        List<String> titles = Arrays.asList("添加应用至"+folderBean.label);
        List<List<? extends LaunchBean>> contents = getDialogContent();
        // This dialog handles its own grid selections.
        setCallback(this);
        setContents(titles, contents);
    }

    @Override
    public void OnItemSelected(LaunchBean appBean) {
        // A selected item that is not an AppBean is ignored, and the dialog stays open.
        if (appBean instanceof AppBean) {
            // moveAppToFolder reloads every package and returns a new FolderBean, so the field is
            // replaced with one that already lists the moved app.
            folderBean = folderManager.moveAppToFolder((AppBean) appBean, folderBean);
            folderDialog = new FolderDialog(context, R.style.MyDialog, folderBean, new FolderDialog.FolderDialogCallback() {
                @Override
                public void setBottom(Context _context, int value) {
                    if(callback != null) {
                        callback.setBottom(_context, value);
                    }
                }
            });
            folderDialog.show();
            dismiss();
        }
    }

    private List<List<? extends LaunchBean>> getDialogContent() {
        List<List<? extends LaunchBean>> contents = new ArrayList<>();
        // The unmodifiable desktop list is fetched once, when the dialog is built.
        contents.add(folderManager.getDesktopFolder().appsInFolder);
        return contents;
    }

    /**
     * 回调函数，在对话框消失时使用
     */
    public interface AddFolderDialogCallback {
        void setBottom(Context _context, int value);
    }
}
