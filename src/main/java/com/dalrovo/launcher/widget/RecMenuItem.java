/*
 * Draws one tab of the recommendation menu and shows or hides the gallery bound to it. Two states
 * are kept apart. Selection (setSelectState) enlarges and recolours the title, shows the underline
 * and fades the gallery in or out. Focus (OnFocusChange) only shows or hides the shadow. RecMenu
 * drives both on key presses, and setContentView binds the gallery and matches its visibility to
 * the current selection without animating.
 */
package com.dalrovo.launcher.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.components.RecGallery;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;

/**
 * 推荐页面的菜单项
 */
public class RecMenuItem extends RelativeLayout {
    /**
     * Both sizes come from Axis.scale. They size the shadow in initView, and RecommendView uses
     * HEIGHT to compute the gallery row's top margin.
     */
    public static final int WIDTH = Axis.scale(180);
    public static final int HEIGHT = Axis.scale(100);

    public TextView title;      //菜单标题
    private ImageView bottom_line;  //底部的高亮线
    private ImageView shadow;   //选中的阴影效果
    /**
     * Stays null until setContentView is called. Every visibility change below checks for null, so
     * an item without a gallery still animates its title.
     */
    private RecGallery content;    //推荐的电影或游戏内容
    /**
     * Read by setContentView, so a gallery bound after a selection change still appears in the
     * matching state.
     */
    private boolean isSelected; //表示当前菜单项是否为选中状态

    public RecMenuItem(Context context) {
        super(context);
        initView(context);
    }

    public RecMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RecMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * 返回菜单项的内容视图
     */
    public RecGallery getContentView() {
        return content;
    }

    /**
     * 设置菜单项的内容视图
     */
    public void setContentView(RecGallery view) {
        content = view;
        if (content != null) {
            // Visibility is set at once rather than faded, because the item may already be
            // selected. INVISIBLE hides the gallery but keeps its layout space.
            if (this.isSelected) {
                content.setVisibility(VISIBLE);
            } else {
                content.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Inflates the item layout into this view, then sizes and styles its children from code. The
     * same step runs for every constructor.
     */
    private void initView(Context context) {
        RelativeLayout.LayoutParams FFLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(FFLayout);
        inflate(context, R.layout.item_recommend_menu, this);

        title = (TextView) findViewById(R.id.menu_item_title);
        title.setTextSize(DensityUtil.scaleSize(32));
        title.setShadowLayer(getResources().getInteger(R.integer.home_top_txt_shadow_radius),
                getResources().getInteger(R.integer.home_top_txt_shadow_dx),
                getResources().getInteger(R.integer.home_top_txt_shadow_dy),
                ContextCompat.getColor(context, R.color.home_top_txt_shadow));

        bottom_line = (ImageView) findViewById(R.id.menu_item_underline);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom_line.getLayoutParams();
        // The underline's params are changed in place before the first layout pass, so they apply
        // without another setLayoutParams call.
        layoutParams.height = Axis.scale(5);
        layoutParams.width = Axis.scale(150);
        layoutParams.topMargin = Axis.scale(10);

        shadow = (ImageView) findViewById(R.id.menu_item_shadow);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) shadow.getLayoutParams();
        // The shadow covers the item's full WIDTH by HEIGHT footprint, so showing it highlights
        // the whole tab.
        layoutParams2.width = RecMenuItem.WIDTH;
        layoutParams2.height = RecMenuItem.HEIGHT;
        shadow.setLayoutParams(layoutParams2);

        // Every item starts unselected. content is still null here, so only the title, colour and
        // underline change.
        setSelectState(false);
    }

    /**
     * Touches only the shadow and not isSelected, so an item can be selected while the menu itself
     * has no focus.
     */
    public void OnFocusChange(boolean hasFocus) {
        if (hasFocus) {
            shadow.setVisibility(VISIBLE);
        } else {
            shadow.setVisibility(INVISIBLE);
        }
    }

    public void setSelectState(boolean selectState) {
        ScaleAnimation inAnim;      //标题的缩放动画
        this.isSelected = selectState;
        if (selectState) {
            // Pivot values of 0.5 relative to self scale the title about its centre, from 1 to 1.2
            // in both directions.
            inAnim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Sets the view's own selected state as well, so selector drawables in the inflated
            // layout can follow the selection.
            this.setSelected(true);
            bottom_line.setVisibility(VISIBLE);
            title.setTextColor(0xFF41ACFE);
            setContentVisibility(true);
        } else {
            inAnim = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            this.setSelected(false);
            bottom_line.setVisibility(INVISIBLE);
            title.setTextColor(0xAAEEEEEE);
            setContentVisibility(false);
        }
        inAnim.setDuration(300);
        inAnim.setFillEnabled(true);
        // fillAfter keeps the final scale after the 300 ms run. Without it the title would snap
        // back to scale 1 even while selected.
        inAnim.setFillAfter(true);
        title.startAnimation(inAnim);
    }

    /**
     * 设置菜单项的内容视图的显示与隐藏
     */
    private void setContentVisibility(boolean visibility) {
        if (content != null) {
            if (visibility) {
                // Each call builds a new 300 ms animation. Starting it on content replaces any
                // fade still running on that view.
                AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                alphaAnim.setDuration(300);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The gallery becomes visible as the fade-in starts, so the whole fade
                        // from 0 is seen.
                        content.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                content.startAnimation(alphaAnim);
            } else {
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(300);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The gallery is hidden only when the 300 ms fade-out ends, so the fade is
                        // visible first. Without fillAfter the view would otherwise return to full
                        // opacity.
                        content.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                content.startAnimation(alphaAnim);
            }
        }
    }
}
