/*
 * Full-screen dialog that shows one folder's apps in a focusable grid and handles clicks, long
 * clicks and the menu key on them. A click on an app launches it through the owning IndexActivity.
 * A click on any position at or past the app count closes this dialog and opens
 * AddAppToFolderDialog instead. A long click or the menu key fades the root view and opens an
 * AppMenuDialog for apps that are not system apps. When that menu closes, the folder is reloaded
 * from FolderManager and the grid adapter is refreshed. Every setBottom call from a child dialog
 * is forwarded to the callback given to the constructor.
 */
package com.dalrovo.launcher.folder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.DialogAppAdapter;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.dialog.AppMenuDialog;
import com.dalrovo.launcher.dialog.BlurBackgroundDialog;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.FocusMidScrollGridView;

public class FolderDialog extends BlurBackgroundDialog implements View.OnKeyListener, AdapterView.OnItemLongClickListener {

    /**
     * Faded out while an app menu is open, and given back its focusability when the menu closes.
     */
    private FrameLayout rootview;

    private FolderBean folderBean;

    private TextView tvTitle;

    private FocusMidScrollGridView mGrid;

    /**
     * Set to one row of six columns in onCreate; nothing is added to it in this class.
     */
    private GridLayout folderNameCandidates;

    /**
     * Built in init and attached to the grid in onCreate.
     */
    private AdapterView.OnItemClickListener listener;

    private LinearLayout layout2;

    /**
     * Must be an IndexActivity, because a click on an app casts it to one.
     */
    Context context;
    protected FolderDialogCallback callback;

    public FolderDialog(Context context, int themeId, FolderBean folderBean, FolderDialogCallback _callback) {
        super(context, themeId);
        init(context, folderBean, _callback);
    }

    /**
     * The listener reads folderBean through FolderDialog.this each time a click happens, not when
     * it is built. So it sees the folder reloaded after a menu closes, and it does not matter that
     * the fields are assigned after the listener is created.
     */
    private void init(Context context, FolderBean folderBean, FolderDialogCallback _callback) {
        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With three apps, positions 0 to 2 open apps and position 3 or above goes to the
                // add dialog.
                if(position >= FolderDialog.this.folderBean.appsInFolder.size()) {
                    // This dialog closes first, so the add dialog is the only one left on screen.
                    FolderDialog.this.dismiss();
                    AddAppToFolderDialog dialog = new AddAppToFolderDialog(FolderDialog.this.context, R.style.MyDialog, FolderDialog.this.folderBean, new AddAppToFolderDialog.AddFolderDialogCallback() {
                        @Override
                        public void setBottom(Context _context, int value) {
                            if(callback != null) {
                                callback.setBottom(_context, value);
                            }
                        }
                    });
                    dialog.show();
                    // Set after show. Each dismissal of the add dialog calls setBottom with 0,
                    // whether or not an app was picked.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if(callback != null) {
                                callback.setBottom(FolderDialog.this.context, 0);
                            }
                        }
                    });
                }
                else {
                    ((IndexActivity) FolderDialog.this.context).openApp(FolderDialog.this.folderBean.appsInFolder.get(position));
                }
            }
        };
        this.context = context;
        this.callback = _callback;
        this.folderBean = folderBean;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder);
        Window window = getWindow();
        // Makes the window fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The analytics event is sent only for folders whose name FolderManager maps to an event
        // id.
        if(this.folderBean.event_id!=null) {
            MobclickAgent.onEvent(this.context ,this.folderBean.event_id);
        }
        rootview = (FrameLayout) findViewById(R.id.dialog_root);
        FrameLayout.LayoutParams formParams = (FrameLayout.LayoutParams)findViewById(R.id.dialog_content).getLayoutParams();
        // Margins go through Axis.scale so that they follow the screen size.
        formParams.setMargins(Axis.scale(180), Axis.scale(80), Axis.scale(180), Axis.scale(80));
        tvTitle = (TextView) this.findViewById(R.id.tv_dialog_title);
        tvTitle.setTextSize(DensityUtil.scaleSize(36));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, Axis.scale(4), 0, Axis.scale(4));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(Axis.scaleY(400), Axis.scaleY(80));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTitle.setLayoutParams(titleParams);
        tvTitle.setText(folderBean.label);
        tvTitle.setFocusable(true);
        folderNameCandidates = (GridLayout) findViewById(R.id.folder_name_candidates);
        folderNameCandidates.setRowCount(1);
        folderNameCandidates.setColumnCount(6);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) folderNameCandidates.getLayoutParams();
        params.topMargin = Axis.scale(16);
        mGrid = (FocusMidScrollGridView) findViewById(R.id.grid_view);
        RelativeLayout.LayoutParams menuViewParams = (RelativeLayout.LayoutParams) mGrid.getLayoutParams();
        menuViewParams.setMargins(0, Axis.scale(16), 0, 0);
        // The adapter gets the folder's unmodifiable list. The Handler is bound to the thread that
        // runs onCreate.
        mGrid.setAdapter(new DialogAppAdapter(this.context, folderBean.appsInFolder, new Handler()));
        mGrid.setOnItemClickListener(listener);
        mGrid.setOnKeyListener(this);
        mGrid.setOnItemLongClickListener(this);
        mGrid.setFocusBitmap(R.drawable.app_carousel_item, false);
        // Puts focus on the grid so that D-pad and menu key events reach onKey.
        mGrid.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the first down press of the menu key opens the menu; repeats and key-up are
        // ignored. Returning false lets the key go on to default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU & event.getAction() == KeyEvent.ACTION_DOWN & event.getRepeatCount() == 0){
            int position = this.mGrid.getSelectedItemPosition();
            showMenu(position);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, if layout2 is set, it is emptied and the grid is made focusable
        // again. super then handles the back key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(null != layout2){
                layout2.removeAllViews();
                layout2 = null;
                mGrid.clearAnimation();
                mGrid.setFocusable(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showMenu(position);
        // Returning true consumes the long click, so no item click follows it.
        return true;
    }

    private void showMenu(int position) {
        // The add entry, any position past the apps and no selection (-1) open no menu.
        if(position >= 0 && position < folderBean.appsInFolder.size()) {
            final AppBean appBean = folderBean.appsInFolder.get(position);
            try {
                // System apps open no menu, and the root view is not faded for them.
                if(appBean.isSystemApp){
                    return;
                }
                rootview.clearAnimation();
                // Fades from fully opaque to transparent over 200 ms. Fill-after keeps the root
                // hidden while the menu is shown.
                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(200);
                animation.setFillAfter(true);
                rootview.setAnimation(animation);
                rootview.setFocusable(false);
                rootview.setSelected(false);
                AppMenuDialog appMenuDialog = new AppMenuDialog(context, R.style.MainDialog, appBean, true, new AppMenuDialog.MenuViewDialogCallback() {
                    @Override
                    public void setBottom(final Context _context, int value) {
                        if(callback != null) {
                            callback.setBottom(_context, value);
                        }
                    }
                });
                appMenuDialog.show();
                appMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FolderDialog.this.rootview.clearAnimation();
                        FolderDialog.this.rootview.setFocusable(true);
                        // The folder is reloaded by index because a menu action may have changed
                        // its apps. The adapter is then given the new list.
                        folderBean = FolderManager.getInstance(context).getFolder(folderBean.folderIndex);
                        ((DialogAppAdapter)mGrid.getAdapter()).setDataAndNotifyDataChanged(folderBean.appsInFolder);
                        // Replays the grid's layout animation after the refresh.
                        mGrid.startLayoutAnimation();
                    }
                });
            } catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 回调函数，在对话框消失时使用
     */
    public interface FolderDialogCallback {
        /**
         * Called with a context and a value that child dialogs pass up.
         */
        void setBottom(Context _context, int value);
    }
}
