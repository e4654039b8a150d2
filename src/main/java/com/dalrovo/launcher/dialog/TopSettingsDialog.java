/*
 * Shows a top-anchored strip with two focusable items, a theme switch and a wallpaper setting,
 * that slides down on show and slides up before it closes. dismiss() is overridden to run the
 * closing slide, and disMiss() performs the real dismissal when that slide ends, with
 * isAnimationing blocking overlapping runs. The theme item flips a boolean in the "data"
 * preferences, broadcasts the new state and shows a text overlay. The wallpaper item forwards to
 * OnMenuClickListner, and any item click or a Down key closes the strip.
 */
package com.dalrovo.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.umeng.analytics.MobclickAgent;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.BitmapUtil;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.util.WindowManagerUtils;
import com.dalrovo.launcher.widget.ZMRelativeLayout;

import java.util.ArrayList;

/**
 * 顶部设置菜单：主题切换、壁纸设置
 */
public class TopSettingsDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private Context context;

    private ZMRelativeLayout contentView;
    private RelativeLayout rlChangeTheme;
    /**
     * True while a slide is in progress; on the closing path it is reset only in disMiss().
     */
    private boolean isAnimationing;
    private OnMenuClickListner onMenuClickListner;
    /**
     * Preference key for the theme switch; every read of it defaults to true.
     */
    private String wallermovieKey = "sp_movie_switch";
    private final SharedPreferences dataSp;
    private final SharedPreferences.Editor dataSpE;
    /**
     * Starts from the stored switch at construction and becomes true after the theme is turned on;
     * it decides the requestMovieUrl extra.
     */
    private boolean hasOpenMovieWallper;
    private ArrayList<View> focusedViews = new ArrayList<>();
    /**
     * Overlay text created on the first theme switch; the local textView in initView shadows this
     * field and does not set it.
     */
    private TextView textView;
    /**
     * Created on the first theme switch and reused by later ones.
     */
    private WindowManagerUtils windowManagerUtils;

    public TopSettingsDialog(Context context) {
        super(context, R.style.TopSettingsDialog);
        this.context = context;
        // Preferences are read here so that hasOpenMovieWallper reflects the stored state before
        // any click.
        dataSp = context.getSharedPreferences("data",  Context.MODE_PRIVATE);
        dataSpE = dataSp.edit();
        hasOpenMovieWallper = dataSp.getBoolean(wallermovieKey, true);
    }

    private void startAnimation(final boolean isOpen) {
        // While a slide is in progress, further open or close requests are ignored.
        if (!isAnimationing) {
            isAnimationing = true;
            // The property animator is used only above API 10; on older versions a close request
            // dismisses at once with no slide.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                PropertyValuesHolder pvh;
                if (isOpen) {
                    // Opening slides the strip from Axis.scaleY(-126), above its resting place,
                    // down to 0; closing runs the reverse.
                    pvh = PropertyValuesHolder.ofFloat("translationY", Axis.scaleY(-126), 0);
                } else {
                    pvh = PropertyValuesHolder.ofFloat("translationY", 0, Axis.scaleY(-126));
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView, pvh).setDuration(400);
                if (isOpen) {
                    // The opening path clears the flag at once, so a dismiss during the opening
                    // slide is not blocked.
                    isAnimationing = false;
                } else {
                    // The closing path dismisses only when the slide ends.
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            disMiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                // contentView is created in onCreate, so before that no slide is started.
                if (contentView != null) {
                    objectAnimator.start();
                }
            } else {
                if (!isOpen) {
                    disMiss();
                }
            }
        }
    }

    /**
     * Calls super.dismiss() directly to skip the overridden dismiss(), which would start another
     * closing slide.
     */
    private void disMiss() {
        isAnimationing = false;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is built in code, not inflated, with the background bitmap applied to the
        // container.
        contentView = new ZMRelativeLayout(context);

        contentView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapUtil.getBitmapFromId(context, R.drawable.top_setting_bg)));

        setContentView(contentView);
        // The layout params are read after setContentView has attached the container, then widened
        // to fill the window.
        ViewGroup.LayoutParams  params = contentView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(params);
        Log.d("TopWallperDialog", params.getClass().getName());
        if (getWindow() != null) {
            // The window spans the full width and is Axis.scale(126) tall, pinned to the top of
            // the screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Axis.scale(126));
            getWindow().setGravity(Gravity.TOP);
        }
        initView();
    }

    private void initView() {
        // 主题切换
        rlChangeTheme = new RelativeLayout(context);
        rlChangeTheme.setOnFocusChangeListener(this);
        rlChangeTheme.setFocusable(true);
        // Theme switching takes the initial focus; show() requests it again each time the strip
        // opens.
        rlChangeTheme.requestFocus();
        rlChangeTheme.setOnClickListener(this);
        rlChangeTheme.setId(R.id.rl_top_change_theme);
        rlChangeTheme.setGravity(Gravity.CENTER_HORIZONTAL);

        // 图标，文字抱团在linearLayout,这样方便剧中
        LinearLayout llChangeTheme = new LinearLayout(context);
        llChangeTheme.setOrientation(LinearLayout.HORIZONTAL);
        llChangeTheme.setGravity(Gravity.CENTER_VERTICAL);

        ImageView iv = new ImageView(context);
        iv.setImageBitmap(BitmapUtil.getBitmapFromId(context, R.drawable.ic_top_setting_theme));
        llChangeTheme.addView(iv);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.rightMargin = Axis.scale(5);
        layoutParams.width = Axis.scale(32);
        layoutParams.height = Axis.scale(28);
        iv.setLayoutParams(layoutParams);

        TextView textView = new TextView(context);
        textView.setTextSize(Axis.scaleTextSize(30));
        textView.setTextColor(Color.WHITE);
        textView.setText("主题切换");

        // Both items share this key listener, which closes the strip on Down.
        rlChangeTheme.setOnKeyListener(this);
        llChangeTheme.addView(textView);

        rlChangeTheme.addView(llChangeTheme);
        UIFactory.setRelativeLayoutMargin(llChangeTheme, 0, 19, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView.addView(rlChangeTheme);
        UIFactory.setRelativeLayoutMargin(rlChangeTheme, 40, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 306, 111);

        // 壁纸更换
        RelativeLayout rlChangeWallper = new RelativeLayout(context);
        rlChangeWallper.setFocusable(true);
        rlChangeWallper.setOnClickListener(this);
        rlChangeWallper.setId(R.id.rl_top_change_wallper);
        rlChangeWallper.setOnFocusChangeListener(this);
        rlChangeWallper.setGravity(Gravity.CENTER_HORIZONTAL);

        // 图标，文字抱团在linearLayout,这样方便剧中
        LinearLayout llChangeWallper = new LinearLayout(context);
        llChangeWallper.setOrientation(LinearLayout.HORIZONTAL);
        llChangeWallper.setGravity(Gravity.CENTER_VERTICAL);

        ImageView ivWallper = new ImageView(context);
        ivWallper.setImageBitmap(BitmapUtil.getBitmapFromId(context, R.drawable.ic_top_setting_wallper));
        llChangeWallper.addView(ivWallper);
        layoutParams = (LinearLayout.LayoutParams) ivWallper.getLayoutParams();
        layoutParams.rightMargin = Axis.scale(5);
        layoutParams.width = Axis.scale(32);
        layoutParams.height = Axis.scale(28);
        ivWallper.setLayoutParams(layoutParams);
        TextView textView1 = new TextView(context);
        textView1.setTextSize(Axis.scaleTextSize(30));
        textView1.setTextColor(Color.WHITE);
        textView1.setText("壁纸设置");
        rlChangeWallper.setOnKeyListener(this);
        llChangeWallper.addView(textView1);

        rlChangeWallper.addView(llChangeWallper);
        UIFactory.setRelativeLayoutMargin(llChangeWallper, 0, 19, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView.addView(rlChangeWallper);
        UIFactory.setRelativeLayoutMargin(rlChangeWallper, 290, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 306, 111);
    }

    @Override
    public void dismiss() {
        startAnimation(false);
    }

    @Override
    public void show() {
        // super.show() first runs onCreate on the first call, so contentView and rlChangeTheme
        // exist before the slide starts.
        super.show();
        startAnimation(true);
        if (rlChangeTheme != null) {
            rlChangeTheme.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_change_theme: {
                switchMovieWallper();
                break;
            }
            case R.id.rl_top_change_wallper: {
                if (onMenuClickListner != null) {
                    onMenuClickListner.onWallperSettingClick(v);
                }
                break;
            }

            default:
                break;
        }
        // Any click, the default case included, also closes the strip.
        dismiss();
    }

    private void switchMovieWallper() {
        // The stored value is read fresh on each click, so the toggle follows the preference
        // rather than hasOpenMovieWallper.
        boolean sp_movie_switch = dataSp.getBoolean(wallermovieKey, true);
        // 主题切换
        Intent intent = new Intent("com.tv.launcher.MovieWallperOpenCloseReceiver");
        if (windowManagerUtils == null) {
            windowManagerUtils = new WindowManagerUtils(context);
            textView = WindowManagerUtils.newTextViewWithRelativeLayout(context, null);
        }
        // Turning the theme off sends the broadcast with no extras.
        if (sp_movie_switch) {
            dataSpE.putBoolean(wallermovieKey, false);
            MobclickAgent.onEvent(context, "But_yingpianbizhi_close");
            textView.setText("纯净版主题已启用");
        } else {
            dataSpE.putBoolean(wallermovieKey, true);
            MobclickAgent.onEvent(context, "But_yingpianbizhi_open");
            intent.putExtra("openMovieWallper", true);
            // If the switch was off when the dialog was built, the first turn-on sends
            // requestMovieUrl true, and later turn-ons send false.
            intent.putExtra("requestMovieUrl", !hasOpenMovieWallper);
            textView.setText("影视版主题已启用");
            hasOpenMovieWallper = true;
        }
        context.sendBroadcast(intent);
        dataSpE.commit();
        // Shows the container that holds the overlay text, passing 5000 and true to showView.
        windowManagerUtils.showView((View) textView.getParent(), 5000, true);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                dismiss();
                break;
            }
            default:
        }
        // Returning false leaves the event unconsumed, so normal key and focus handling still sees
        // it.
        return false;
    }

    /**
     * Shared by both items: the focused one gets a new BitmapDrawable background, and the one
     * losing focus is cleared.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapUtil.getBitmapFromId(context, R.drawable.top_setting_item_bg)));
        } else {
            // Color value 0 is fully transparent.
            v.setBackgroundColor(0);
        }
    }

    public void setOnMenuClickListner(OnMenuClickListner onMenuClickListner) {
        this.onMenuClickListner = onMenuClickListner;
    }

    public interface OnMenuClickListner {
        public void onWallperSettingClick(View view);
    }

}
