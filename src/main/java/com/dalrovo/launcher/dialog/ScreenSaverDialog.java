/*
 * Lets the user pick a screen saver timeout from a fixed list, saves the choice in the "data"
 * preferences and reports it through a callback. The rows come from SCREEN_SAVER_TIME_LIST, which
 * pairs labels with seconds. On open, the saved label is looked up in SETTING_POSTIONE to
 * preselect its row, so both tables must use the same labels in the same order. A click stores the
 * label and a time value, commits them, notifies the callback and closes the dialog.
 */
package com.dalrovo.launcher.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.MenuListAdapter;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.CursorListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * (1)关闭 (2)1分钟 (3)5分钟 (4)15分钟 (5)30分钟
 */

public class ScreenSaverDialog extends BlurBackgroundDialog implements AdapterView.OnItemClickListener {

    private Context context;

    /**
     * Preference keys in the "data" file: one holds the time value, the other holds the chosen
     * label, which is later used to restore the selection.
     */
    static final String PRE_SAVE_TIME = "screensaver_time";
    static final String PRE_SAVE_TIME_TITLE = "screensaver_time_select";

    /**
     * Maps each label to its row index in SCREEN_SAVER_TIME_LIST.
     */
    private static HashMap<String, Integer> SETTING_POSTIONE = new HashMap<>();

    static {
        SETTING_POSTIONE.put("关闭", 0);
        SETTING_POSTIONE.put("1分钟", 1);
        SETTING_POSTIONE.put("5分钟", 2);
        SETTING_POSTIONE.put("15分钟", 3);
        SETTING_POSTIONE.put("30分钟", 4);
    }

    private ScreenSaverSettingCallback callback;

    /**
     * Timeouts in seconds; -1 marks the closed setting.
     */
    static final int ITEM_CLOSE = -1;
    static final int ITEM_1_MIN = 60;
    static final int ITEM_5_MIN = 300;
    static final int ITEM_15_MIN = 900;
    static final int ITEM_30_MIN = 1800;

    private static List<Pair<String,Integer>> SCREEN_SAVER_TIME_LIST = new ArrayList<>();

    static {
        SCREEN_SAVER_TIME_LIST.add(Pair.create("关闭",ITEM_CLOSE));
        SCREEN_SAVER_TIME_LIST.add(Pair.create("1分钟",ITEM_1_MIN));
        SCREEN_SAVER_TIME_LIST.add(Pair.create("5分钟",ITEM_5_MIN));
        SCREEN_SAVER_TIME_LIST.add(Pair.create("15分钟",ITEM_15_MIN));
        SCREEN_SAVER_TIME_LIST.add(Pair.create("30分钟",ITEM_30_MIN));
    }

    /**
     * Static, so the current label can be shown without opening the dialog; its "5分钟" default
     * matches the one used in onCreate.
     */
    public static String getScreenSaverString(Context context){
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getString(PRE_SAVE_TIME_TITLE,"5分钟");
    }

    public ScreenSaverDialog(Context context, int theme, ScreenSaverSettingCallback screenSaverSettingCallback) {
        super(context, theme);
        this.context = context;
        this.callback = screenSaverSettingCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screensaver_setting);
        CursorListView listView = (CursorListView) findViewById(R.id.list);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("屏保设置");
        title.setTextSize(DensityUtil.scaleSize(60));
        ((LinearLayout.LayoutParams)title.getLayoutParams()).setMargins(0, Axis.scaleY(83),0,0);
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).setMargins(0,0,0,Axis.scale(240));
        MenuListAdapter adapter = new MenuListAdapter(context);
        adapter.setData(SCREEN_SAVER_TIME_LIST);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        String title_old = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString(PRE_SAVE_TIME_TITLE, "5分钟");
        // Turns the saved label back into a row index; with nothing saved, "5分钟" gives 2.
        int position = SETTING_POSTIONE.get(title_old);
        listView.setSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        MenuListAdapter.ViewHolder viewHolder = (MenuListAdapter.ViewHolder) view.getTag();
        // menuId comes from the clicked row's holder and is multiplied by 1000; with the seconds
        // above, 300 would give 300000 and the closed entry -1 would give -1000.
        long time = viewHolder.menuId * 1000;
        String title_new = viewHolder.title.getText().toString();
        SharedPreferences.Editor spEditor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        spEditor.putString(PRE_SAVE_TIME_TITLE, title_new);
        spEditor.putLong(PRE_SAVE_TIME, time);
        // commit() writes synchronously, so the new values are stored before the callback runs.
        spEditor.commit();
        if (callback != null) {
            callback.OnSettingChange(context, title_new, time);
        }
        dismiss();
    }

    public interface ScreenSaverSettingCallback {
        public void OnSettingChange(Context context, String title, long time);
    }

}
