/*
 * Builds a TV launcher's home top panel: a row of five focusable shortcut slots, a second row of
 * five display-only app tiles, a recommendation strip, weather and time text, and network and
 * Bluetooth status icons. A single highlight frame is moved onto whichever slot gains focus. Slots
 * 1 to 4 hold values stored in IndexShortDao, each resolved to a folder, an installed package or
 * an empty placeholder. Dialogs, MENU presses and long presses change these values, and setBottoms
 * then re-reads them. Digit keys launch packages stored under "through" keys, and WeatherManager
 * pushes weather into the panel. The constructor must set folderManager, the toast flag and
 * handler before initView runs, because initView uses all three.
 */
package com.dalrovo.launcher.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.activity.SettingActivity;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.MessageIndex;
import com.dalrovo.launcher.bean.MovieWallper;
import com.dalrovo.launcher.cachedata.IndexShortDao;
import com.dalrovo.launcher.folder.FolderDialog;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.ui.ShortCutSettingDialog;
import com.dalrovo.launcher.ui.UiState;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.BitmapUtil;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.util.StorageUtil;
import com.dalrovo.launcher.util.SystemUtil;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.util.util;
import com.dalrovo.launcher.weather.Weather;
import com.dalrovo.launcher.weather.WeatherManager;
import com.dalrovo.launcher.widget.RecommendView;
import com.dalrovo.launcher.widget.ZMRelativeLayout;

import java.util.HashMap;
import java.util.List;

public class HomeTopLayout extends ZMRelativeLayout implements WeatherManager.OnWeatherUpdateListener, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnLongClickListener {
    private String TAG = HomeTopLayout.class.getSimpleName();
    /**
     * Sizes are in design pixels handed to UIFactory: 292×232 slots, 192 bottom margin, 60 gap.
     */
    public static final int BOTTOM_APP_HEIGHT = 232, BOTTOM_APP_ICON_HEIGHT = 176, BOTTOM_APP_TOP_MARGIN = 192, BOTTOM_APP_WIDTH = 292;
    /**
     * Horizontal gap, in design pixels, between each slot and the one to its left in both rows.
     */
    private static final int BOTTOM_APP_MARGIN = 60;
    /**
     * Slots 1 to 4 are user-assignable shortcuts, and slot 5 always opens SettingActivity.
     */
    public RelativeLayout rlItem1, rlItem2, rlItem3, rlItem4, rlItem5;
    /**
     * Second row of five tiles showing the first five apps of the desktop folder. The tiles are
     * never focusable and get no listeners, so they are display only.
     */
    public RelativeLayout[] rlNonClickableAppItems;
    public ImageView imgWeather;
    public TextView tvTemperature, tvTime;
    private ImageView imgArrowUp;
    private ImageView imgEthernet;
    /**
     * Set on the first window-focus gain so the arrow animation is built at most once per
     * instance.
     */
    private boolean isHasInitAnimation;
    private ObjectAnimator objectAnimator;
    private Context context;
    public static FolderDialog folderDialog;
    /**
     * Static, so one value is shared by every instance. It stays 0 until setBattry is called, and
     * only initRighticon reads it.
     */
    private static float level;
    /**
     * Mirrors the persisted "hasset_first_index" flag, so the hint toast in updateBottomItem
     * appears once across launches, not once per instance.
     */
    private boolean hasToastFirstSetIndex;
    private FolderManager folderManager;
    WeatherManager weatherManager;
    private RecommendView recommendView;
    /**
     * True while no MENU-opened slot dialog is showing. showIndexDialog clears it and the dialog's
     * dismiss listener restores it.
     */
    private boolean DanCiDaKai = true;
    /**
     * Created on the constructing thread. It runs the delayed Bluetooth check and the post-dismiss
     * refresh, and it is passed to each item holder.
     */
    public Handler handler;
    /**
     * The focus highlight frame, 324 by 208 scaled pixels. It is moved only by view animations,
     * never by changing its layout.
     */
    FrameLayout crouseBackground;
    public HashMap hasToGoMessageIntents;//程序未启动时预备跳转的消息提示的Intent
    public HashMap hasToGoKuaisouIntents;//程序未启动时预备跳转的快搜电影的Intent

    /**
     * Makes the first initRighticon call defer itself once, so the icons are set from a Bluetooth
     * state read 2000 ms later.
     */
    private boolean didWaitBluetoothInit = false;
    private int[] retryCounts = new int[10];
    /**
     * Lets onDraw give focus to slot 1 on the first frame only.
     */
    boolean isInitialized = false;
    private boolean OpenBlueInit;//蓝牙开关检测
    public HomeTopLayout(Context context) {
        super(context);
        this.context = context;
        // Must be set before initView, which reads the desktop folder and resolves folder slots
        // through it.
        folderManager = FolderManager.getInstance(context);
        // Bluetooth state is read here for the first initRighticon call. The delayed run reads it
        // again.
        OpenBlueInit = checkBluetoothEnable(BluetoothAdapter.getDefaultAdapter());//蓝牙是否打开
        // Read before initView because the updateBottomItem calls inside it check this flag.
        hasToastFirstSetIndex = SpUtil.getBoolean(SpUtil.SpName.ONLYONE_FILE, "hasset_first_index", false);

        // Must exist before initView: initRighticon posts to it, and the slot holders receive it.
        handler = new Handler();
        initView(context);
    }

    /**
     * Maps the ids rl_item_1 to rl_item_6 to positions 1 to 6, and any other view to -1. onKey
     * relies on -1 to ignore MENU on non-slot views, and the DAO, analytics and dialogs all use
     * this 1-based position.
     */
    private int getItemPosition(View view) {
        int position = -1;
        switch (view.getId()) {
            case R.id.rl_item_1:
                position = 1;
                break;
            case R.id.rl_item_2:
                position = 2;
                break;
            case R.id.rl_item_3:
                position = 3;
                break;
            case R.id.rl_item_4:
                position = 4;
                break;
            case R.id.rl_item_5:
                position = 5;
                break;
            case R.id.rl_item_6:
                position = 6;
                break;
        }
        return position;
    }

    /**
     * Inflates the panel, positions both rows, wires listeners, creates the slot holders and fills
     * them, and then adds the recommendation strip and highlight frame. The holders are created
     * before updateBottomItem runs because that method takes each slot's holder from its tag.
     */
    private void initView(final Context context) {
        inflate(context, R.layout.item_home_top, this);

        rlItem1 = (RelativeLayout) findViewById(R.id.rl_item_1);
        // Slot 1 is anchored at the parent's bottom, 80 left and 192 up. Each later slot sits
        // RIGHT_OF the previous one with a 60 gap and shares its bottom edge, so the left edges
        // fall at 80, 432, 784, 1136 and 1488 design pixels.
        UIFactory.setRelativeLayoutMargin(rlItem1, 80, 0, 0, BOTTOM_APP_TOP_MARGIN, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
        rlItem1.setFocusable(true);
        rlItem1.setOnClickListener(this);
        rlItem1.setOnKeyListener(this);
        rlItem1.setOnFocusChangeListener(this);
        rlItem1.setOnLongClickListener(this);
        // Pointing left focus at itself keeps a left press on slot 1 inside the row. Slot 5 does
        // the same for right presses.
        rlItem1.setNextFocusLeftId(rlItem1.getId());

        rlItem2 = (RelativeLayout) findViewById(R.id.rl_item_2);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_1, rlItem2, BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});

        rlItem2.setFocusable(true);
        rlItem2.setOnClickListener(this);
        rlItem2.setOnKeyListener(this);
        rlItem2.setOnFocusChangeListener(this);
        rlItem2.setOnLongClickListener(this);

        rlItem3 = (RelativeLayout) findViewById(R.id.rl_item_3);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_2, rlItem3, BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});

        rlItem3.setFocusable(true);
        rlItem3.setOnClickListener(this);
        rlItem3.setOnKeyListener(this);
        rlItem3.setOnFocusChangeListener(this);
        rlItem3.setOnLongClickListener(this);

        rlItem4 = (RelativeLayout) findViewById(R.id.rl_item_4);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_3, rlItem4, BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        rlItem4.setFocusable(true);
        rlItem4.setOnClickListener(this);
        rlItem4.setOnKeyListener(this);
        rlItem4.setOnFocusChangeListener(this);
        rlItem4.setOnLongClickListener(this);

        rlItem5 = (RelativeLayout) findViewById(R.id.rl_item_5);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_4, rlItem5, BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        rlItem5.setFocusable(true);
        rlItem5.setNextFocusRightId(rlItem5.getId());
        // Slot 5 gets its own click listener instead of onClick, and no long-click listener, so it
        // can never be cleared or reassigned. It opens settings with request code 0xfc, which is
        // 252.
        rlItem5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "event_click_shortcut_5");
                MobclickAgent.onEvent(context, "event_launch_setting_activity");
                // Counts the click as user activity for the screensaver's idle timer.
                ScreensaverService.resetLastActiveTime();
                ((Activity) context).startActivityForResult(new Intent(context, SettingActivity.class), 0xfc);
            }
        });
        rlItem5.setOnKeyListener(this);
        rlItem5.setOnFocusChangeListener(this);

        rlNonClickableAppItems = new RelativeLayout[5];
        rlNonClickableAppItems[0] = (RelativeLayout) findViewById(R.id.rl_item_11);
        // A bottom margin of -96 places this row 96 design pixels lower than the slot row's
        // anchor, so it sits past the parent's bottom edge, under the mask added below.
        UIFactory.setRelativeLayoutMargin(rlNonClickableAppItems[0], 80, 0, 0, -96, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
        rlNonClickableAppItems[0].setFocusable(false);
        rlNonClickableAppItems[1] = (RelativeLayout) findViewById(R.id.rl_item_12);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_11, rlNonClickableAppItems[1], BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        rlNonClickableAppItems[1].setFocusable(false);
        rlNonClickableAppItems[2] = (RelativeLayout) findViewById(R.id.rl_item_13);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_12, rlNonClickableAppItems[2], BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        rlNonClickableAppItems[2].setFocusable(false);
        rlNonClickableAppItems[3] = (RelativeLayout) findViewById(R.id.rl_item_14);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_13, rlNonClickableAppItems[3], BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        rlNonClickableAppItems[3].setFocusable(false);
        rlNonClickableAppItems[4] = (RelativeLayout) findViewById(R.id.rl_item_15);
        UIFactory.setRelativeLayoutMargin(R.id.rl_item_14, rlNonClickableAppItems[4], BOTTOM_APP_MARGIN, 0, 0, 0, BOTTOM_APP_WIDTH, BOTTOM_APP_HEIGHT, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        rlNonClickableAppItems[4].setFocusable(false);

        ImageView bottomMask = (ImageView) findViewById(R.id.img_bottom_mask);
        // A full-width strip, 160 scaled pixels tall, laid over the bottom edge of the panel.
        UIFactory.setRelativeLayoutMargin(bottomMask, 0, 0, 0, 0, LayoutParams.MATCH_PARENT, Axis.scale(160), new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});

        // The font is loaded from assets each time a panel is built, and the temperature and time
        // texts share it.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/helvetica.ttf");
        imgWeather = (ImageView) findViewById(R.id.img_weather);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvTemperature.setTextSize(DensityUtil.scaleSize(40));
        tvTemperature.setTypeface(typeFace);
        tvTemperature.getPaint().setFakeBoldText(true);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTextSize(DensityUtil.scaleSize(40));
        tvTime.setTypeface(typeFace);
        tvTime.getPaint().setFakeBoldText(true);

        setBackgroundResource(R.drawable.tv_background_up);

        // This first call only schedules the real icon update, so the value passed here is not
        // used.
        initRighticon(OpenBlueInit);

        LauncherItemViewHolder.createIconViewHolder(context, rlItem1);
        LauncherItemViewHolder.createIconViewHolder(context, rlItem2);
        LauncherItemViewHolder.createIconViewHolder(context, rlItem3);
        LauncherItemViewHolder.createIconViewHolder(context, rlItem4);
        // Slot 5's holder is filled once with a fixed icon and label, and no DAO value ever
        // replaces it.
        LauncherItemViewHolder.createIconViewHolder(context, rlItem5)
                .setAsInternalApp(R.drawable.app_setting, "设置");

        // Only slots 1 to 4 are loaded from stored values.
        updateBottomItem(this.context, 1, rlItem1);
        updateBottomItem(this.context, 2, rlItem2);
        updateBottomItem(this.context, 3, rlItem3);
        updateBottomItem(this.context, 4, rlItem4);

        // Each app's list index picks its tile. For example, a folder of 7 apps fills tiles 0 to
        // 4, and the 6th and 7th are skipped by the retIdx < 5 check.
        List<AppBean> scArray = folderManager.getDesktopFolder().appsInFolder;
        if (scArray != null) {
            for (AppBean ab : scArray) {
                int retIdx = scArray.indexOf(ab);
                if (retIdx < 5) {
                    initNonclickableItem(rlNonClickableAppItems[retIdx], scArray.get(retIdx));
                }
            }
        }

        // The recommendations fill the band between the top icons and the slots; DOWN from them
        // goes to slot 1.
        recommendView = new RecommendView(context);
        // The strip is full width and 560 scaled pixels tall, 90 below the top, above the slot
        // row.
        RelativeLayout.LayoutParams recommendParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Axis.scale(560));
        recommendParams.topMargin = Axis.scale(90);
        addView(recommendView, recommendParams);
        recommendView.setFocusDownView(rlItem1);
        recommendView.loadRecommendData();

        // Added last, so it is drawn after, and therefore over, the slots and the strip.
        crouseBackground = new FrameLayout(getContext());
        crouseBackground.setBackgroundResource(R.drawable.app_carousel_item);
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(Axis.scale(324), Axis.scale(208));
        crouseBackground.setLayoutParams(ll);
        addView(crouseBackground);

        weatherManager = WeatherManager.getInstance(context);
        // From here on, OnWeatherUpdate receives each new forecast.
        weatherManager.addListener(this);
    }

    /**
     * The background set in initView makes this ViewGroup draw, so onDraw runs. On the first frame
     * the view is attached and laid out, which lets requestFocus take effect. Later frames skip
     * this.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInitialized) {
            rlItem1.requestFocus();
            isInitialized = true;
        }
    }

    /**
     * Builds a holder on the tile and fills it with the app's data. Nothing else is attached, so
     * the tile never reacts to input.
     */
    private void initNonclickableItem(RelativeLayout item, AppBean scItem) {
        LauncherItemViewHolder holder = LauncherItemViewHolder.createIconViewHolder(context, item);
        holder.setAsApp(scItem, handler);

    }

    //天气信息
    @Override
    public void OnWeatherUpdate(Weather data) {
        // A null update leaves the current text and icon as they are.
        if (data != null) {
            setVisibility(VISIBLE);
            String temperature = data.realtime.weather.temperature;
            // Presence of the realtime temperature gates the update, but the text shown is a
            // range. Element 2 of the first forecast entry's night and day lists is formatted into
            // temperature_range_today.
            if (!TextUtil.isEmpty(temperature)) {
                Weather.WeatherEntity.InfoEntity weatherObject = data.weather.get(0).info;
                String temp = getResources().getString(R.string.temperature_range_today, weatherObject.night.get(2), weatherObject.day.get(2));
                tvTemperature.setText(temp);
            }
            String weatherImg = data.realtime.weather.img;
            if (!TextUtil.isEmpty(weatherImg)) {
                // Codes 0 to 31 and 33 index util.tqImgs directly. Any other code above 31, for
                // example "40", uses the last image. A non-numeric code makes parseInt throw out
                // of this callback.
                if (Integer.parseInt(weatherImg) > 31 && Integer.parseInt(weatherImg) != 33)
                    weatherImg = String.valueOf(util.tqImgs.length-1);
                imgWeather.setImageBitmap(BitmapUtil.getBitmapFromId(context, util.tqImgs[Integer.parseInt(weatherImg)]));
            }

        }
    }

    /**
     * Launches a package by its launch intent. An empty name, or a package with no launch intent,
     * shows a toast and returns. An exception during lookup is printed and the method returns
     * without launching.
     */
    private void setData(PackageManager pm, String str) {
        while (str == null) {

        }
        Intent intent = null;
        try {
            if (str.length() != 0) {

                intent = pm.getLaunchIntentForPackage(str);
                if (intent == null) {
                    Toast.makeText(context, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(context, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        context.startActivity(intent);
        // Set only after startActivity has returned.
        UiState.isOne = true;
    }

    /**
     * Opens the slot-setting dialog for a MENU press. The DanCiDaKai flag keeps repeated presses
     * from stacking dialogs until the current one is dismissed.
     */
    private void showIndexDialog(final int kenWeiHao) {
        if (DanCiDaKai) {
            ShortCutSettingDialog kenWeiDialog = new ShortCutSettingDialog(context, R.style.MyDialog, kenWeiHao);
            kenWeiDialog.show();
            kenWeiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    DanCiDaKai = true;
                    // Dismissal re-reads this slot and moves focus back onto it.
                    setBottoms(getContext(), kenWeiHao);
                }
            });
            DanCiDaKai = false;
        }
    }

    /**
     * Stored slot value meanings: a numeric string is a folder index, any other non-empty string
     * is a package name, and null or "" is an empty slot. The lookup uses the slot parameter,
     * while analytics and the dialog use the position derived from rl. All shown callers pass
     * matching pairs.
     */
    private void updateBottomItem(final Context context, final int slot, final RelativeLayout rl) {
        // The position comes from the view's id, so the analytics key and dialog target follow rl
        // even if slot differs.
        final int kenWeiHao = getItemPosition(rl);
        // Passing a null callback makes this a plain synchronous lookup of the stored value.
        String index = IndexShortDao.getInstance(context).getShortCutIndex(slot, null);

        // Attached only to an empty slot's icon, where a click opens the setting dialog.
        final OnClickListener setIndexOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "KenWei" + kenWeiHao);
                ShortCutSettingDialog kenWeiDialog = new ShortCutSettingDialog(context, R.style.SlideDialog, kenWeiHao);
                kenWeiDialog.show();
                kenWeiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setBottoms(context, kenWeiHao);
                    }
                });
            }
        };

        if (index != null && !index.equals("")) {//判断快捷键中是否有应用
            // The hint shows the first time any filled slot is loaded, including at startup, and
            // the persisted flag keeps it from showing again.
            if (!hasToastFirstSetIndex) {//第一次使用长按OK提示
                Toast.makeText(context, "菜单键替换，长按OK键删除", Toast.LENGTH_SHORT).show();
                hasToastFirstSetIndex = true;
                SpUtil.putBoolean(SpUtil.SpName.ONLYONE_FILE, "hasset_first_index", true);
            }
            // A numeric value is a folder index. The holder takes the folder's label and contents,
            // and the onFocusChange call repaints it in its current focused or unfocused state.
            if (StorageUtil.isNumeric(index)) {
                int folderIndex = Integer.parseInt(index);
                FolderBean folder = folderManager.getFolder(folderIndex);
                LauncherItemViewHolder holder = (LauncherItemViewHolder) rl.getTag();
                holder.setAsFolder(folder.label, folder, handler);
                holder.onFocusChange(rl.hasFocus());
            } else {
                // Otherwise the value is a package name, and its icon and label are read from the
                // installed package.
                PackageManager pm = context.getPackageManager();
                PackageInfo pacInfo = null;
                String label = null;
                try {
                    Log.d("HomeTopLayout:", index + "-----" + retryCounts[slot] + "time");

                    pacInfo = pm.getPackageInfo(index, 0);
                    Drawable icon = pacInfo.applicationInfo.loadIcon(pm);
                    label = pacInfo.applicationInfo.loadLabel(pm).toString();

                    LauncherItemViewHolder holder = (LauncherItemViewHolder) rl.getTag();
                    holder.setAsApp(pacInfo.applicationInfo.packageName, label, icon, handler);
                    holder.onFocusChange(rl.hasFocus());

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the package is not installed, the DAO's callback form supplies a stored
                    // package name, name and icon, and the holder is filled from that when the
                    // callback runs.
                    IndexShortDao.getInstance(context).getShortCutIndex(slot, new IndexShortDao.GetAppInfoCallBack() {
                        @Override
                        public void getAppInfo(IndexShortDao.AppInfo appInfo) {
                            LauncherItemViewHolder holder = (LauncherItemViewHolder) rl.getTag();
                            holder.setAsApp(appInfo.packageName, appInfo.name, appInfo.icon, handler);
                            holder.onFocusChange(rl.hasFocus());
                        }
                    });
                }
            }
        } else {
            // An empty slot shows the default placeholder.
            LauncherItemViewHolder holder = (LauncherItemViewHolder) rl.getTag();
            holder.setAsDefault();
            holder.icon.setOnClickListener(setIndexOnClickListener);
        }
    }

    /**
     * Queues message or movie targets to open later. Each map is created on first use and stays
     * null until then. Message entries are keyed by package name, and the movie uses one fixed
     * key, so a second entry with the same key replaces the first.
     */
    public void addToGOIntent(MessageIndex index, MovieWallper movie) {
        if (index != null) {
            if (this.hasToGoMessageIntents == null) {
                hasToGoMessageIntents = new HashMap<String, MessageIndex>();
            }
            hasToGoMessageIntents.put(index.packname, index);
        }
        if (movie != null) {
            if (this.hasToGoKuaisouIntents == null) {
                hasToGoKuaisouIntents = new HashMap<String, MovieWallper>();
            }
            hasToGoKuaisouIntents.put("com.tv.kuaisou", movie);
        }
    }

    /**
     * A null adapter, as on a device without Bluetooth, counts as disabled.
     */
    public boolean checkBluetoothEnable(BluetoothAdapter bluetoothAdapter){
        return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
    }
    /**
     * The first call only sets the flag and reschedules itself 2000 ms later, ignoring its
     * argument. The rerun reads the Bluetooth state again.
     */
    public void initRighticon(Boolean blueEnable) {
        if (!didWaitBluetoothInit) {
            didWaitBluetoothInit = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initRighticon(checkBluetoothEnable(BluetoothAdapter.getDefaultAdapter()));
                }
            }, 2000);//蓝牙延迟判断
            return;
        }
        // imgEthernet is only assigned here, on the deferred run. Until then toCableNetwork,
        // toWifi and toNoNetwork do nothing because of their null checks.
        imgEthernet = (ImageView) findViewById(R.id.img_network);
        ImageView imgBluetooth = (ImageView) findViewById(R.id.img_bluetooth);

        // In both branches an enabled adapter shows the Bluetooth icon, and a disabled one makes
        // it INVISIBLE, which keeps its layout space.
        if (level > 0 && SystemUtil.isHasFrontBackCamera(context)) {
            if (blueEnable) {
                imgBluetooth.setImageResource(R.drawable.icon_bluetooth);
                imgBluetooth.setVisibility(View.VISIBLE);
            } else {
                imgBluetooth.setVisibility(View.INVISIBLE);
            }
        } else {
            if (blueEnable) {
                imgBluetooth.setVisibility(View.VISIBLE);
                imgBluetooth.setImageResource(R.drawable.icon_bluetooth);
            } else {
                imgBluetooth.setVisibility(View.INVISIBLE);
            }
        }

        // The network type is read up to twice. Cable is checked first, then Wi-Fi, and any other
        // result shows the no-network icon.
        if (util.getNetworkType(getContext()) == util.NETWORK_CABLE) {
            toCableNetwork();
        } else if (util.getNetworkType(getContext()) == util.NETWORK_WIFI) {
            toWifi();
        } else {
            toNoNetwork();
        }
    }

    /**
     * Handles clicks on slots 1 to 4; slot 5 has its own listener. An empty slot opens the setting
     * dialog, a numeric value opens that folder, and any other value launches the package through
     * the hosting IndexActivity.
     */
    @Override
    public void onClick(View v) {
        ScreensaverService.resetLastActiveTime();

        final int shortcutPosition = getItemPosition(v);
        MobclickAgent.onEvent(getContext(), "event_click_shortcut_" + shortcutPosition);

        // The stored value is read again at click time, so a slot changed since it was drawn acts
        // on its new value.
        String shortcutInfo = IndexShortDao.getInstance(ZMApplication.getInstance()).getShortCutIndex(shortcutPosition, null);
        if (shortcutInfo == null || shortcutInfo.equals("")) {
            ShortCutSettingDialog kenWeiDialog = new ShortCutSettingDialog(context, R.style.SlideDialog, shortcutPosition);
            kenWeiDialog.show();
            kenWeiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The refresh runs 100 ms after dismissal instead of inside the dismiss
                    // callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBottoms(getContext(), shortcutPosition);
                        }
                    }, 100);

                }
            });
        } else if (StorageUtil.isNumeric(shortcutInfo)) {
            int folderIndex = Integer.parseInt(shortcutInfo);
            FolderBean folder = folderManager.getFolder(folderIndex);
            // The dialog is kept in IndexActivity's static field. Its callback lets the folder
            // dialog refresh and focus any slot through setBottoms.
            IndexActivity.folderDialog = new FolderDialog(getContext(), R.style.MyDialog, folder, new FolderDialog.FolderDialogCallback() {
                @Override
                public void setBottom(Context context, int kenWeiHao) {
                    HomeTopLayout.this.setBottoms(context, kenWeiHao);

                }
            });
            IndexActivity.folderDialog.show();
            IndexActivity.folderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Folder edits may change installed-app data, so package info is reloaded on
                    // every dismissal.
                    folderManager.reloadPackageInfos();
                }
            });
        } else {

            // The cast requires the panel to be hosted by an IndexActivity.
            AppBean scItem = folderManager.getAppBeanByPackageName(shortcutInfo);
            ((IndexActivity) context).openApp(scItem);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus moves the highlight frame to the view, and losing focus fades it out.
        if (hasFocus) {
            // Each focus gain flips this tag. No tag or true gives false, and false gives true, so
            // the sequence goes null, false, true, false.
            if (view.getTag(R.id.action_settings) != null && !(Boolean) view.getTag(R.id.action_settings)) {
                view.setTag(R.id.action_settings, true);
            } else {
                view.setTag(R.id.action_settings, false);
            }
            moveCursor(view);
        } else {
            hideCursor();
        }
        // Only the focused item's name scrolls, and unfocused names are cut with an ellipsis.
        MarqueeTextView marqueeTextView = (MarqueeTextView) view.findViewById(R.id.iv_top_index_name);
        if (marqueeTextView != null) {
            if (!hasFocus) {
                marqueeTextView.setEllipsize(TextUtils.TruncateAt.END);    //不选中的按钮设定省略号
                marqueeTextView.setMarqueeRepeatLimit(0);    //锁定滚动为0
            } else {
                marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);    //选中的按钮设置滚动
                marqueeTextView.setMarqueeRepeatLimit(-1);    //无限循环滚动
            }
        }
    }

    /**
     * Fades the highlight frame out over 300 ms. The alpha animation does not persist its end
     * state, so onAnimationEnd sets alpha 0 to keep the frame hidden.
     */
    private void hideCursor() {
        Animation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(300);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                crouseBackground.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Cancels any move or fade still running, so the new fade starts at once.
        crouseBackground.clearAnimation();
        crouseBackground.startAnimation(alphaAnimation);
    }

    /**
     * Computes the offset from the frame's laid-out center to the target's center and applies it
     * as an instant translation plus a 300 ms fade-in. The frame's layout never changes, so every
     * offset is measured from the same original spot.
     */
    private void moveCursor(View focusView) {
        // Example: a frame laid out at left 0 with width 324 gives origin_x 162.
        int origin_x = (crouseBackground.getLeft() + crouseBackground.getRight()) / 2;
        int origin_y = (crouseBackground.getTop() + crouseBackground.getBottom()) / 2;

        // Fallback center for views without a holder. 146 and 88 equal half of BOTTOM_APP_WIDTH
        // and BOTTOM_APP_ICON_HEIGHT.
        int del_x = focusView.getLeft() + 146 - origin_x;
        int del_y = focusView.getTop() + 88 - origin_y;

        if (focusView.getTag() instanceof  LauncherItemViewHolder) { // 按图标背景的位置计算光标中心
            LauncherItemViewHolder holder = (LauncherItemViewHolder) focusView.getTag();

            int centerX = (focusView.getLeft() + focusView.getRight()) / 2;
            // This simplifies to the view's top plus the icon background's bottom, halved with the
            // top plus the background's top. For example, top 600, height 232, background 0 to 176
            // gives (600 + 0 + 832 - 56) / 2 = 688, which is 600 + 88. Horizontally, a slot at 432
            // to 724 gives centerX 578, so del_x = 578 - 162 = 416.
            int centerY = (focusView.getTop() + holder.iconBackground.getTop() + focusView.getBottom() - (focusView.getHeight() - holder.iconBackground.getBottom())) / 2;

            del_x = centerX - origin_x;
            del_y = centerY - origin_y;
            Log.d(TAG, focusView.getTop() + ", " + focusView.getBottom() +
                            ", " + holder.iconBackground.getTop() +
                            ", " + holder.iconBackground.getBottom());
        }

        Log.d(TAG, "del_x = " + del_x + "  del_y = " + del_y);

        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                crouseBackground.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, del_x,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, del_y);
        // A zero duration makes the jump instant while the fade-in runs for its 300 ms.
        translate.setDuration(0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the translated position after the set ends; without it the frame would
        // snap back to its laid-out spot.
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);

        // Hidden until onAnimationStart restores alpha 1, so the frame does not flash at its old
        // spot before the translation applies.
        crouseBackground.setAlpha(0);

        crouseBackground.clearAnimation();
        crouseBackground.startAnimation(animationSet);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        PackageManager pm = context.getPackageManager();
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {

            int kenWeiHao = getItemPosition(v);
            // Only views that map to a slot position react to MENU.
            if (kenWeiHao > 0) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        showIndexDialog(kenWeiHao);
                        break;
                }
                return false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getRepeatCount() == 0) {
            switch (v.getId()) {
                default:
                    break;
            }
        } else if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // A digit acts once, on key down.
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
            // Each digit has its own key, from "through0" to "through9". An unset key reads as "",
            // and setData answers that with a toast.
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through1", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through2", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through3", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through4", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through5", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through6", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through7", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through8", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through9", ""));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
            setData(pm, SpUtil.getString(SpUtil.SpName.Through, "through0", ""));
        }

        // Digits are consumed here, so the activity's own digit keys do not launch the app again.
        return event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9;
    }

    /**
     * Clears a filled slot by storing "" and redraws it as the placeholder. Returning true
     * consumes the press, so no click follows. An empty slot returns false.
     */
    @Override
    public boolean onLongClick(View view) {
        int kenWeiHao = getItemPosition(view);
        if (!TextUtils.isEmpty(IndexShortDao.getInstance(getContext()).getShortCutIndex(kenWeiHao, null))) {
            IndexShortDao.getInstance(getContext()).saveShortCutIndex(kenWeiHao, "");
            setBottoms(getContext(), kenWeiHao);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {   //窗口获取焦点时会调用onWindowFocusChanged（），一般写纯动画效果
        super.onWindowFocusChanged(hasFocus);
        if (isHasInitAnimation || !hasFocus) {         //避免二次调用动画效果
            return;
        }
        isHasInitAnimation = true;

        int sdk = Build.VERSION.SDK_INT;
        // The property animators used here need an API level above GINGERBREAD_MR1.
        if (sdk > Build.VERSION_CODES.GINGERBREAD_MR1) {
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);

            SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            boolean hasShow = sp.getBoolean("hasShowBottomPage", false);
            // Nothing here writes "hasShowBottomPage", so this code alone never turns the arrow
            // off.
            if (!hasShow) {//判断动画和展示箭头是否在首次启动显示
                imgArrowUp = new ImageView(context);
                imgArrowUp.setImageBitmap(BitmapUtil.getBitmapFromId(context, R.drawable.down_arrow));
                addView(imgArrowUp);

                // The arrow is 39 by 30 design pixels, centered horizontally, 945 from the top.
                UIFactory.setRelativeLayoutMargin(imgArrowUp, 0, 945, 0, 0, 39, 30, new int[]{RelativeLayout.CENTER_HORIZONTAL});

                float[] translationValues = new float[]{Axis.scaleY(-27), 0};
                PropertyValuesHolder translationHolder = PropertyValuesHolder.ofFloat("translationY", translationValues);
                // Each 1500 ms cycle fades the arrow in while sliding it from 27 scaled pixels
                // above its place down to it, then restarts from the top. The repeat count of -1
                // is INFINITE.
                objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imgArrowUp, alphaHolder, translationHolder).setDuration(1500);
                objectAnimator.setRepeatCount(-1);
                objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
                objectAnimator.start();
            }
        }
    }

    /**
     * Stores the level in the static field, which only initRighticon's next run reads. Nothing
     * here refreshes the icons.
     */
    public void setBattry(Float b) {
        level = b;
    }

    /**
     * Position 0 refreshes slots 1 to 4 without moving focus. Positions 1 to 4 move focus to that
     * slot and then refresh it. Any other value, such as 5 or -1, is ignored.
     */
    public void setBottoms(Context context, int kenWeiHao) {
        switch (kenWeiHao) {
            case 0:
                updateBottomItem(context, 1, rlItem1);
                updateBottomItem(context, 2, rlItem2);
                updateBottomItem(context, 3, rlItem3);
                updateBottomItem(context, 4, rlItem4);
                break;
            case 1:
                rlItem1.requestFocus();
                updateBottomItem(context, 1, rlItem1);
                break;
            case 2:
                rlItem2.requestFocus();
                updateBottomItem(context, 2, rlItem2);
                break;
            case 3:
                rlItem3.requestFocus();
                updateBottomItem(context, 3, rlItem3);
                break;
            case 4:
                rlItem4.requestFocus();
                updateBottomItem(context, 4, rlItem4);
                break;
            default:
                break;
        }
    }

    /**
     * Each network setter does nothing until initRighticon's deferred run has assigned
     * imgEthernet.
     */
    public void toCableNetwork() {
        if (imgEthernet != null) {
            imgEthernet.setVisibility(VISIBLE);
            imgEthernet.setImageResource(R.drawable.youxian);
        }
    }

    public void toNoNetwork() {
        if (imgEthernet != null) {
            imgEthernet.setVisibility(VISIBLE);
            imgEthernet.setImageResource(R.drawable.no_network);
        }
    }

    public void toWifi() {
        if (imgEthernet != null) {
            imgEthernet.setVisibility(VISIBLE);
            // The signal strength is read each time this runs.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo tvwifiinfo = wifiManager.getConnectionInfo();
            int rssi = tvwifiinfo.getRssi();

            imgEthernet.setImageResource(R.drawable.wifi_sel);

            // This local level shadows the static battery level. Its absolute value becomes the
            // drawable level, so an RSSI of -65 gives level 65.
            int level = Math.abs(rssi);
            imgEthernet.setImageLevel(level);
        }
    }
}
