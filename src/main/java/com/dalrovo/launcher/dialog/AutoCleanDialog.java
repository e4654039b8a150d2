/*
 * Lets the user turn automatic memory cleaning on or off, or clean now, from a three-entry list on
 * the blurred dialog base. The on or off choice is kept as the auto_clean flag in the data
 * preferences, which onCreate reads to preselect an entry, and onItemClick also starts or stops
 * the monitorApp service to match.
 */
package com.dalrovo.launcher.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.MenuListAdapter;
import com.dalrovo.launcher.service.monitorApp;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.CursorListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AutoCleanDialog extends BlurBackgroundDialog implements AdapterView.OnItemClickListener{
    static final int ITEM_ENABLE = 1;
    static final int ITEM_DISABLE = 2;
    static final int ITEM_CLEAN = 3;
    public static final String PRE_AUTO_CLEAN = "auto_clean";

    /**
     * Built once per process in the static block and shared by every instance; the adapter gets
     * this same list.
     */
    private static List<Pair<String, Integer>> SETTING_LIST = new ArrayList<>();
    /**
     * Maps each label to its list position, matching the order of SETTING_LIST.
     */
    private static HashMap<String, Integer> SETTING_POSTIONE = new HashMap<>();

    static {
        SETTING_LIST.add(Pair.create("打开", ITEM_ENABLE));
        SETTING_LIST.add(Pair.create("关闭", ITEM_DISABLE));
        SETTING_LIST.add(Pair.create("现在清理", ITEM_CLEAN));

        SETTING_POSTIONE.put("打开",0);
        SETTING_POSTIONE.put("关闭",1);
        SETTING_POSTIONE.put("现在清理",2);
    }

    private ExecutorService executorService;

    public AutoCleanDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the screensaver setting layout, then sets its own title, text size and margins.
        setContentView(R.layout.dialog_screensaver_setting);

        final CursorListView listView = (CursorListView) findViewById(R.id.list);

        /* --- title --- */
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("自动内存清理");
        title.setTextSize(DensityUtil.scaleSize(60));
        ((LinearLayout.LayoutParams)title.getLayoutParams()).setMargins(0, Axis.scaleY(83), 0, 0);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams)listView.getLayoutParams();
        listParams.setMargins(0, 0, 0, Axis.scale(240));

        MenuListAdapter adapter = new MenuListAdapter(context);
        adapter.setData(SETTING_LIST);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The flag defaults to true when never written, so a fresh install preselects the on entry
        // at position 0; false selects position 1.
        boolean enable = context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean(
                PRE_AUTO_CLEAN, true);
        listView.setSelection(enable ? 0 : 1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SharedPreferences setting = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        final SharedPreferences.Editor spEditor = setting.edit();
        // The action comes from the row's menu id, not its position.
        MenuListAdapter.ViewHolder vh = (MenuListAdapter.ViewHolder)view.getTag();
        if(vh.menuId == ITEM_ENABLE){
            spEditor.putBoolean(PRE_AUTO_CLEAN, true);
            context.startService(new Intent(context, monitorApp.class));
            Toast.makeText(context, "自动清理已打开", Toast.LENGTH_SHORT).show();
        }
        else if(vh.menuId == ITEM_DISABLE){
            spEditor.putBoolean(PRE_AUTO_CLEAN, false);
            context.stopService(new Intent(context, monitorApp.class));
            Toast.makeText(context, "自动清理已关闭", Toast.LENGTH_SHORT).show();
        }
        else if(vh.menuId == ITEM_CLEAN){
            // Cleaning now leaves the flag alone; the commit below then writes an empty edit.
            IndexActivity.cleanMemory(context);
        }
        // One commit after the branch covers both flag writes; dismiss then closes the dialog for
        // every entry.
        spEditor.commit();
        dismiss();
    }
}
