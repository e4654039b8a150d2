/*
 * Shows the long-press menu for one app: a header with the app's icon, label and version, a list
 * of uninstall, pin to top and move to folder entries, and a row of folder names. Picking an entry
 * in onItemClick runs its action, then calls the callback's setBottom with 0 and dismisses, except
 * for the move entry, which fades in the folder row and keeps the dialog open. Choosing a folder
 * name moves the app through the shared FolderManager and dismisses; returning focus to the list
 * fades the row out again.
 */
package com.dalrovo.launcher.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.MenuListAdapter;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.folder.AddAppToFolderDialog;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.util;
import com.dalrovo.launcher.view.CursorListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppMenuDialog extends BlurBackgroundDialog implements AdapterView.OnItemClickListener {
    /**
     * Menu ids travel in each adapter row's ViewHolder and are matched by value, not by position,
     * so the gap between 1 and 3 is harmless and the pin entry can be left out.
     */
    static final int ITEM_UNINSTALL = 0;
    static final int ITEM_SETTOP = 1;
    static final int ITEM_MOVE = 3;

    /**
     * Row of folder name views built in onCreate, faded in by showFolderCandidates and faded to
     * INVISIBLE when the list regains focus.
     */
    private GridLayout folderNameCandidates;

    /**
     * Header text that shows the app's version, and is reused to show the launch count after the
     * pin entry is picked.
     */
    private TextView version;

    /**
     * When true the pin to top entry is left out of the menu.
     */
    private boolean isInFolder;

    private Context context;

    private FolderManager folderManager;

    private AppBean appBean;

    static boolean isExitFolder = true;

    /**
     * Lets the opener react when a list action finishes; onItemClick passes 0 as bottom just
     * before dismissing.
     */
    public interface MenuViewDialogCallback {
        void setBottom(Context context, int bottom);
    }

    private MenuViewDialogCallback callback;

    public AppMenuDialog(Context context, int themeResId, AppBean folderAppBean,boolean isInFolder,MenuViewDialogCallback menuViewDialogCallback) {
        super(context, themeResId);
        init(context,folderAppBean,isInFolder,menuViewDialogCallback);
    }

    /**
     * Must run before onCreate, which reads the package name, folder state and manager stored
     * here.
     */
    private void init(Context context, AppBean folderAppBean, boolean isInFolder,MenuViewDialogCallback menuViewDialogCallback) {
        folderManager = FolderManager.getInstance(context);
        this.context = context;
        this.appBean = folderAppBean;
        this.isInFolder = isInFolder;
        callback = menuViewDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menuview);
        final CursorListView listView = (CursorListView) findViewById(R.id.list);

        final View dialogRootView = findViewById(R.id.dialog_root);
        final ViewGroup.LayoutParams params = dialogRootView.getLayoutParams();
        // Sizes the dialog root at one and a half list item widths, for example 400 px items give
        // a 600 px wide dialog.
        params.width = (int) (listView.getItemWidth() * 1.5);

        /* --- header --- */
        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView title = (TextView) findViewById(R.id.title);
        PackageInfo packageInfo;
        version = (TextView) findViewById(R.id.qidong);
        // If the package is not installed, the exception is only printed and the header keeps its
        // layout defaults.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appBean.pkg, 0);
            PackageManager pm = context.getPackageManager();
            if (null != packageInfo) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (null != appInfo) {
                    if (appInfo.loadIcon(pm) != null) {
                        icon.setImageDrawable(appInfo.loadIcon(pm));
                    }
                    title.setText(appInfo.loadLabel(pm));
                }
                version.setText("版本：" + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /* --- list --- */
        MenuListAdapter adapter = new MenuListAdapter(context);
        // Built after isInFolder is set, since getMenuList uses it to drop the pin entry.
        adapter.setData(getMenuList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        /* --- folder part --- */
        folderNameCandidates = (GridLayout) findViewById(R.id.folder_name_candidates);
        // A single row; each candidate is placed at row 0 and its own column.
        folderNameCandidates.setRowCount(1);

        final List<Integer> candidateViewIds = Arrays.asList(
                R.id.folder_name_candidate_0,
                R.id.folder_name_candidate_1,
                R.id.folder_name_candidate_2,
                R.id.folder_name_candidate_3,
                R.id.folder_name_candidate_4,
                R.id.folder_name_candidate_5,
                R.id.folder_name_candidate_6,
                R.id.folder_name_candidate_7,
                R.id.folder_name_candidate_8,
                R.id.folder_name_candidate_9,
                R.id.folder_name_candidate_10
        );
        // One column for each preset id.
        folderNameCandidates.setColumnCount(candidateViewIds.size());
        final List<FolderBean> folderList = folderManager.getFolderList();
        // Folders get candidates up to one fewer than the preset view ids, so the desktop entry
        // keeps the next id and column. For example, 3 folders use columns 0 to 2 and the desktop
        // uses column 3.
        int folderSize = Math.min(folderList.size(), candidateViewIds.size() - 1);
        TextView candidate;
        // Each folder view takes the preset id and column at its index, so layout follows folder
        // order.
        for (int index = 0; index < folderSize; index++) {
            candidate = makeFolderNameCandidate(folderList.get(index), 0 ,index, candidateViewIds.get(index));
            folderNameCandidates.addView(candidate);
        }
        // The desktop entry is always added, even with no folders, in which case it takes column 0
        // and the first id.
        candidate = makeFolderNameCandidate(folderManager.getDesktopFolder(),0, folderSize, candidateViewIds.get(folderSize));
        folderNameCandidates.addView(candidate);

        // Picking the move entry moves focus to the folder row; coming back to the list is the
        // signal to hide the row again.
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The visibility check keeps focus changes made while the row is not visible from
                // replaying the fade-out.
                if (hasFocus && folderNameCandidates.getVisibility() == View.VISIBLE) {
                    // 隐藏“移至文件夹”候选文件夹列表
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(200);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE rather than GONE keeps the row's space in the layout, so
                            // the dialog does not resize.
                            folderNameCandidates.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // clearAnimation first cancels an unfinished fade-in so the two do not
                    // overlap.
                    folderNameCandidates.clearAnimation();
                    folderNameCandidates.startAnimation(alphaAnimation);
                }
            }
        });
    }

    private List<Pair<String, Integer>> getMenuList() {
        // Returns label and id pairs in display order, e.g. outside a folder: uninstall, pin,
        // move; inside a folder: uninstall, move.
        List<Pair<String, Integer>> menuList = new ArrayList<>();
        menuList.add(Pair.create("卸载", ITEM_UNINSTALL));
        if (!isInFolder) {
            menuList.add(Pair.create("置顶", ITEM_SETTOP));
        }
        menuList.add(Pair.create("移至文件夹...", ITEM_MOVE));
        return menuList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //dismiss操作尽量放档所有动作最后执行
        MenuListAdapter.ViewHolder vh = (MenuListAdapter.ViewHolder) view.getTag();
        switch (vh.menuId) {
            case ITEM_UNINSTALL: {
                // An empty package name shows a toast and returns before the callback and dismiss,
                // leaving the menu open.
                if (TextUtils.isEmpty(appBean.pkg)) {
                    Toast.makeText(context, "该应用不存在！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any folder dialog still open, from the index screen or from the add to folder
                // flow, is closed before the uninstall screen starts.
                if (null != IndexActivity.folderDialog) {
                    IndexActivity.folderDialog.dismiss();
                }
                if (null != AddAppToFolderDialog.folderDialog) {
                    AddAppToFolderDialog.folderDialog.dismiss();
                }
                try {
                    Intent intent = new Intent();
                    // ACTION_DELETE with a package: URI asks the system to uninstall that package.
                    intent.setAction(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + appBean.pkg));
                    context.startActivity(intent);
                } catch (Exception e) {
                    // If the system uninstall activity cannot be started, util.uninstallByAdb is
                    // called with the package name.
                    util.uninstallByAdb(appBean.pkg);
                }
            }
            break;
            case ITEM_SETTOP: {
                // Pinning stores 99999 under the package name in the data preferences, shows it as
                // the launch count, and reloads the package infos; commit writes synchronously,
                // before the reload starts.
                SharedPreferences setting = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt(appBean.pkg, 99999);
                editor.commit();
                version.setText("启动次数:" + String.valueOf(99999));
                folderManager.reloadPackageInfos();
            }
            break;
            case ITEM_MOVE:
                // Returns early so the dialog stays open and the callback is not called while a
                // folder is chosen.
                showFolderCandidates();
                return;
        }

        // Reached after uninstall or pin; the callback is told a bottom of 0 before the dialog
        // closes.
        if (null != callback) {
            callback.setBottom(context, 0);
        }
        dismiss();
    }


    /**
     * Fades the folder row in over 200 ms after a 200 ms delay, making it visible as the fade
     * starts and giving it focus when the fade ends.
     */
    private void showFolderCandidates() {

        // 显示候选文件夹列表
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(200);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                folderNameCandidates.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus moves only after the fade, so the list keeps focus until the row is fully
                // shown.
                folderNameCandidates.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        folderNameCandidates.clearAnimation();
        folderNameCandidates.startAnimation(alphaAnimation);
    }

    /**
     * Builds one focusable folder name view at the given grid cell with the given preset id;
     * clicking it moves this dialog's app into that folder and dismisses, without calling the
     * callback.
     */
    private TextView makeFolderNameCandidate(final FolderBean folderBean, int row, int col, int id) {
        // Scaled 20 px margin on the left and right, none above or below.
        int margin = Axis.scale(20);
        float textSize = DensityUtil.scaleSize(28);

        // 创建view
        final TextView textView = new TextView(context);
        textView.setId(id);
        textView.setText(folderBean.label);
        textView.setTextSize(textSize);
        textView.setTextColor(0xffeeeeee);
        textView.setAlpha(0.6f);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderManager.moveAppToFolder(appBean, folderBean);
                dismiss();
            }
        });

        // 设置layoutParams
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.rowSpec = GridLayout.spec(row, GridLayout.CENTER);
        params.columnSpec = GridLayout.spec(col, GridLayout.CENTER);
        params.setMargins(margin, 0, margin, 0);
        textView.setLayoutParams(params);

        // 设置焦点
        textView.setFocusable(true);

        // 设置动画
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Animation textAnimation, alphaAnimation;
                // Focus scales the text up to 1.5 times around its center and fades alpha to full;
                // losing focus runs the reverse, and setFillAfter keeps each end state after the
                // 200 ms.
                if (hasFocus) {
                    textAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    textAnimation.setDuration(200);
                    alphaAnimation = new AlphaAnimation(0.8f, 1.0f);
                } else {
                    textAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
                }
                alphaAnimation.setDuration(200);
                textAnimation.setDuration(200);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(textAnimation);
                set.addAnimation(alphaAnimation);
                set.setFillAfter(true);
                textView.startAnimation(set);
            }
        });

        return textView;
    }
}
