/*
 * Shows views as toast-type overlay windows through the WindowManager and builds message TextViews
 * on the gray_shape background for them. Each instance reuses one LayoutParams object for every
 * view it adds, so the height and gravity set by one call carry over to the next. showOrHideView
 * toggles a view by whether it already has a parent, while showView adds a view and schedules its
 * removal; both print and swallow any WindowManager error. The constructor runs init, which both
 * methods need first.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;

public class WindowManagerUtils {
    /**
     * Every addView call from this instance shares this object; the show methods overwrite its
     * height, and sometimes its gravity, before each add.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private WindowManager mWM;

    public WindowManagerUtils(Context context) {
        init(context);
    }

    public void init(Context context) {
        mParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        // The overlay neither takes focus nor receives touches, so input reaches the windows
        // beneath, and the screen stays on while it shows.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.setTitle("Toast");
        mWM = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    /**
     * 该方法可以用于show 一个view,也可以将这个view 隐藏，高度按照内容包裹
     *
     * @param view 需要显示或隐藏的view
     */
    public void showOrHideView(View view) {
        showOrHideView(view, false);
    }

    /**
     * 该方法可以用于show 一个view,也可以将这个view 隐藏，当这个参数为false 高度按照内容包裹<br>
     * <br>
     * 当这个参数为true 高度按照屏幕高度
     *
     * @param view 需要显示或隐藏的view
     * @param flagx 是否为屏幕的高度
     */
    public void showOrHideView(View view, boolean flagx) {
        try {
            if (view != null) {
                mParams.gravity = Gravity.CENTER;
                // A view that has a parent is taken to be showing, so this call hides it;
                // otherwise the call adds it.
                if (view.getParent() != null) {
                    mWM.removeView(view);
                } else {
                    // The height is set on every call: the screen's height or the content's.
                    mParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    // flagx true makes the window as tall as the screen; gravity is CENTER either
                    // way, because it is set at the top of this method.
                    if (flagx)
                        mParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    else
                        mParams.gravity = Gravity.CENTER;
                    mWM.addView(view, mParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于show一个view一段时间后，自动消失，高度按照内容包裹
     *
     * @param view 需要显示的view
     * @param time 显示的时间
     */
    public void showView(View view, int time) {
        showView(view, time, false);
    }

    /**
     * 用于show一个view一段时间后，自动消失<br>
     * 当这个参数为false，则居中显示<br>
     * 当这个参数为true，则高度按照屏幕高度
     *
     * @param view 需要显示的view
     * @param time 显示的时间
     * @param flagx 是否为屏幕的高度
     */
    public void showView(final View view, int time, boolean flagx) {
        try {
            // A view that already has a parent is left alone, so calling again while it shows does
            // not restart the timer.
            if (view != null && view.getParent() == null) {
                mParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                // Unlike in showOrHideView, gravity is set only when flagx is false, so a
                // full-height window keeps whatever gravity the shared params last held.
                if (flagx)
                    mParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                else
                    mParams.gravity = Gravity.CENTER;
                mWM.addView(view, mParams);
                // time is in milliseconds; the removal runs on the view's message queue once that
                // delay has passed.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // It may have been removed already, e.g. by showOrHideView.
                        if (view.getParent() != null) {
                            mWM.removeView(view);
                        }
                    }
                }, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds white, centred text with size and padding scaled by Axis; the message is fixed.
     */
    public static TextView newTextView(Context context) {
        TextView tvMessage = new TextView(context);
        tvMessage.setTextSize(Axis.scaleTextSize(28));
        tvMessage.setTextColor(0xffffffff);
        tvMessage.setText("正在下载所需插件，请稍等...");
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(Axis.scale(20), Axis.scale(30), Axis.scale(20),
                Axis.scale(30));
        tvMessage.setBackgroundResource(R.drawable.gray_shape);

        return tvMessage;
    }

    /**
     * 此方法只是单纯得借用了 RelativeLayout 让view 位于底部居中
     *
     * @param context
     * @param message
     * @return view
     */
    public static TextView newTextViewWithRelativeLayout(Context context, String message) {
        // The RelativeLayout exists so that addView gives the TextView RelativeLayout params,
        // which the cast below depends on.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        TextView tvMessage = new TextView(context);
        tvMessage.setTextSize(Axis.scaleTextSize(28));
        tvMessage.setTextColor(0xffffffff);
        tvMessage.setText("正在下载所需插件，请稍等...");
        if (message != null)
            tvMessage.setText(message);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(Axis.scale(20), Axis.scale(30), Axis.scale(20),
                Axis.scale(30));
        tvMessage.setBackgroundResource(R.drawable.gray_shape);

        relativeLayout.addView(tvMessage);

        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) tvMessage
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pins the text to the bottom centre, 80 scaled units above the parent's bottom edge.
        layoutParams.bottomMargin = Axis.scale(80);
        tvMessage.setLayoutParams(layoutParams);

        // The method returns the TextView, not the layout, so the returned view already has the
        // RelativeLayout as its parent.
        return tvMessage;
    }
}
