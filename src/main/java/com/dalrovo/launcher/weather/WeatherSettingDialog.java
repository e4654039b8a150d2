/*
 * A full-screen dialog that lets the user pick a district in three steps: a province grid, then a
 * city grid, then a district grid. Clicking an item loads the next level's entries from
 * GeographyUtil into that grid's adapter and slides the grids sideways. currentView records the
 * grid on screen, so the back key can slide back one level. Picking a district hands its id to
 * WeatherManager, which saves it and starts a weather query, and then the dialog closes.
 */
package com.dalrovo.launcher.weather;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.MenuListAdapter;
import com.dalrovo.launcher.dialog.BlurBackgroundDialog;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.CursorGridView;

import java.util.ArrayList;
import java.util.List;

public class WeatherSettingDialog extends BlurBackgroundDialog {
    CursorGridView provinceViews;
    CursorGridView cityViews;
    CursorGridView districtViews;
    /**
     * After initView it is always one of the three grids, and it is updated with each slide so
     * onKeyDown knows which level is shown.
     */
    CursorGridView currentView;
    private MenuListAdapter provinceListAdapter;
    private MenuListAdapter cityListAdapter;
    private MenuListAdapter districtListAdapter;
    private Context context;
    String model = Build.MODEL;

    /**
     * 参数：
     * context	使用此 Dialog 的 Context
     * theme	该对话框的主题
     */
    public WeatherSettingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_setting_dialog);
        initView();
    }

    /**
     * Item size, spacing, width and top margin are given in design units and scaled with Axis; the
     * width and margin are changed on the grid's existing layout params.
     */
    private void initGridView(CursorGridView gridView,int visiblity) {
        gridView.setItemWidth(Axis.scale(240));
        gridView.setItemHeight(Axis.scale(64));
        gridView.setHorizontalSpacing(Axis.scale(16));
        gridView.setVerticalSpacing(Axis.scale(24));
        gridView.setVisibility(visiblity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        params.width = Axis.scale(1360);
        params.setMargins(0, Axis.scale(240),0,0);
    }

    /**
     * Forward (reverse false) moves fromView left by two of its own widths and brings toView in
     * from two widths to the right; reverse mirrors both directions. The incoming start offset is
     * -toXValue, e.g. forward toXValue -2 gives a start of 2.
     */
    private void translateBetweenGrids(final View fromView, final View toView, boolean reverse) {

        int fromXValue = 0;
        int toXValue = 0;
        if(!reverse) {
            fromXValue = 0;
            toXValue = -2;
        } else {
            fromXValue = 0;
            toXValue = 2;
        }

        Animation fadeOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue ,
                Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setDuration(200);
        // Fill-after keeps the view at its end offset, and the outgoing grid is also made
        // invisible when its 200 ms slide ends.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation arg0) {
                fromView.setVisibility(View.INVISIBLE);
            }
        });
        fromView.startAnimation(fadeOut);

        Animation fadeIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -toXValue ,
                Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        // The incoming slide takes 400 ms, twice as long as the outgoing one, and the grid turns
        // visible as soon as it starts.
        fadeIn.setDuration(400);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                toView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation arg0) { }
        });
        toView.startAnimation(fadeIn);

    }





    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        // The title is sized and placed with the same scaling helpers as the grids.
        tvTitle.setTextSize(DensityUtil.scaleSize(60));
        tvTitle.setText("天气设置");
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        titleParams.setMargins(0, Axis.scaleY(83), 0, 0);
        tvTitle.setLayoutParams(titleParams);

        // 城市和区县列表初始为空
        List<Pair<String, Integer>> menuEntities = new ArrayList<>();

        provinceViews = (CursorGridView)findViewById(R.id.provinceView);
        initGridView(provinceViews,View.VISIBLE);
        provinceListAdapter = new MenuListAdapter(context);
        currentView = provinceViews;

        cityViews = (CursorGridView)findViewById(R.id.cityView);
        initGridView(cityViews,View.INVISIBLE);
        cityListAdapter = new MenuListAdapter(context);
        cityListAdapter.setData(menuEntities);
        cityViews.setAdapter(cityListAdapter);

        districtViews = (CursorGridView)findViewById(R.id.districtView);
        initGridView(districtViews,View.INVISIBLE);
        districtListAdapter = new MenuListAdapter(context);
        districtListAdapter.setData(menuEntities);
        districtViews.setAdapter(districtListAdapter);

        // The province list is set after the other grids are ready, and the province grid is the
        // only one visible at start.
        provinceListAdapter.setData(GeographyUtil.getProvinces());
        provinceViews.setAdapter(provinceListAdapter);

        provinceViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's view holder carries menuId, here the province id used to fetch
                // its cities.
                final MenuListAdapter.ViewHolder holder = (MenuListAdapter.ViewHolder) view.getTag();
                List<Pair<String, Integer>> menuEntities = GeographyUtil.getCitiesOfProvince(holder.menuId);
                cityListAdapter.setData(menuEntities);
                cityListAdapter.notifyDataSetChanged();
                translateBetweenGrids(provinceViews, cityViews, false);
                currentView = cityViews;
            }
        });
        cityViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuListAdapter.ViewHolder holder = (MenuListAdapter.ViewHolder) view.getTag();
                // Here menuId is the city id, and the district grid is refilled before it slides
                // in.
                List<Pair<String, Integer>> menuEntities = GeographyUtil.getDistrictsOfCities(holder.menuId);
                districtListAdapter.setData(menuEntities);
                districtListAdapter.notifyDataSetChanged();
                translateBetweenGrids(cityViews, districtViews, false);
                currentView = districtViews;
            }
        });
        districtViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuListAdapter.ViewHolder holder = (MenuListAdapter.ViewHolder) view.getTag();
                // Here menuId is the district id; setDistrictId pads and stores it and queries the
                // weather before the dialog closes.
                int districtId = holder.menuId;
                WeatherManager.getInstance(context).setDistrictId(districtId);
                dismiss();
            }

        });
    }

    /**
     * Back on the city or district grid slides one level back and returns true at once, skipping
     * the screensaver reset and the default handling. Back on the province grid dismisses the
     * dialog and then, like any other key, resets the screensaver timer and passes the key to the
     * parent class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyEvent = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentView == provinceViews) {
                    dismiss();
            } else if (currentView == cityViews) {
                translateBetweenGrids(cityViews, provinceViews, true);
                currentView = provinceViews;
                return keyEvent;
            } else if(currentView == districtViews) {
                translateBetweenGrids(districtViews, cityViews, true);
                currentView = cityViews;
                return keyEvent;
            }

        }
        ScreensaverService.resetLastActiveTime();
        keyEvent = super.onKeyDown(keyCode, event);
        return keyEvent;

    }

}
