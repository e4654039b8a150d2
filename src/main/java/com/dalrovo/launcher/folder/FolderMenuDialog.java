/*
 * Shows a menu dialog for one folder item, with the folder's label as its title and a list of rows
 * built by getMenuList and fed through MenuListAdapter. Tapping the first row closes this dialog
 * and opens AddAppToFolderDialog for the same folder bean. Any setBottom calls from that dialog
 * are passed on to the caller's callback, and when it is dismissed the callback gets setBottom
 * with 0. Other positions do nothing.
 */
package com.dalrovo.launcher.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.MenuListAdapter;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.dialog.BlurBackgroundDialog;
import com.dalrovo.launcher.util.Axis;

import java.util.ArrayList;
import java.util.List;

// 文件夹菜单对话框
public class FolderMenuDialog extends BlurBackgroundDialog implements View.OnKeyListener {
    Activity      activity;
    private Context context;
    private       TextView                 title;
    private       ListView                 list;
    private FolderBean launcherItem;
    private MenuFolderViewDialogCallback callback;

    /**
     * The callback may be null, so every use below checks it first. The activity is kept in a
     * field but is not read by the code here.
     */
    public FolderMenuDialog(Activity activity, Context context, int theme, FolderBean zhuomianItem, MenuFolderViewDialogCallback callback) {
        super(context, theme);
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.launcherItem = zhuomianItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menufolderview);

        // launcherItem must be non-null by now, because its label is read as soon as the layout is
        // set.
        title = (TextView) findViewById(R.id.title);
        title.setText(launcherItem.label);
        ((LinearLayout.LayoutParams) title.getLayoutParams()).setMargins(0, Axis.scale(240), 0, 0);

        list = (ListView) findViewById(R.id.list);
        MenuListAdapter adapter = new MenuListAdapter(context);
        adapter.setData(getMenuList()); // 为适配器提供数据
        list.setAdapter(adapter);

        // 点击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // 点击回调
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in which getMenuList adds entries, so index 0 is the
                // single add-app row. A new menu entry needs a case here at the same index.
                switch (position) {
                    case 0:
                        // 添加应用
                        FolderMenuDialog.this.dismiss();
                        // This dialog is dismissed before the next one is created, so the two are
                        // never shown together. The folder bean is passed on unchanged.
                        Dialog dialog = new AddAppToFolderDialog(context, R.style.MyDialog, launcherItem, new AddAppToFolderDialog.AddFolderDialogCallback() {
                            @Override
                            public void setBottom(Context context, int kenWeiHao) {
                                if (callback != null) {
                                    callback.setBottom(context, kenWeiHao);
                                }
                            }
                        });
                        dialog.show();
                        // The listener is attached after show(). Whatever value was sent while the
                        // add dialog was open, closing it always ends with setBottom(context, 0).
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (callback != null) {
                                    callback.setBottom(context, 0);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 获取要显示的菜单列表数据
    private List<Pair<String, Integer>> getMenuList() {
        // Each entry pairs a row label with a drawable resource id, which the adapter reads.
        List<Pair<String, Integer>> menuList = new ArrayList<>();
        menuList.add(Pair.create("添加应用", R.drawable.icon_wenjianjia_tianjia));
        return menuList;
    }

    // 实现OnKeyListener接口
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false lets every key event go on to the default handling.
        return false;
    }

    // 自定义对话框接口
    public interface MenuFolderViewDialogCallback {
        /**
         * Receives a context and the value forwarded from the add-app dialog, with 0 sent once
         * that dialog closes.
         */
        void setBottom(Context context, int kenWeiHao);
    }

}
