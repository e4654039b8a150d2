package com.dalrovo.launcher.util;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * View 工厂类，用于构造View 及其 layoutParams.
 */
public class UIFactory {

    /**
     * 创建layoutParams 词方法可以根据屏幕尺寸放大layoutParams,使得在不同的屏幕中显示更合适.
     *
     * @param left 距左边距离
     * @param top 距顶端距离
     * @param width the width
     * @param height the height
     * @return the layoutParams
     */
    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int left,
            int top, int width, int height) {
        return createRelativeLayoutParams(left, top, width, height, false);
    }

    /**
     * 创建layoutParams 词方法可以根据屏幕尺寸放大layoutParams,使得在不同的屏幕中显示更合适.
     * 宽高传 -1 表示 WRAP_CONTENT，传 -2 表示 MATCH_PARENT.
     *
     * @param left 距左边距离
     * @param top 距顶端距离
     * @param width the width
     * @param height the height
     * @param f 宽高是否按统一比例缩放
     * @return the layoutParams
     */
    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int left,
            int top, int width, int height, boolean f) {
        int w;
        int h;
        // Margins are always scaled per axis, whatever the value of f.
        int l = Axis.scaleX(left);
        int t = Axis.scaleY(top);
        // Size codes are swapped relative to Android's constants: an input of -1 becomes
        // WRAP_CONTENT (-2), and -2 becomes MATCH_PARENT (-1). Passing the ViewGroup.LayoutParams
        // constants directly therefore gives the opposite size.
        if (width == -1) {
            w = LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            w = LayoutParams.MATCH_PARENT;
        } else {
            // When f is true, Axis.scale is used for both dimensions instead of scaleX for width
            // and scaleY for height.
            if (f)
                w = Axis.scale(width);
            else
                w = Axis.scaleX(width);
        }

        if (height == -1) {
            h = LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            h = LayoutParams.MATCH_PARENT;
        } else {
            if (f)
                h = Axis.scale(height);
            else
                h = Axis.scaleY(height);
        }

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        // Only left and top margins are set. Right and bottom are 0.
        p.setMargins(l, t, 0, 0);
        return p;
    }

    /**
     * 设置view的 margins.
     *
     * @param view  想要设置的View
     * @param left     距左边距离
     * @param top   距顶端距离
     * @param right    距右边距离
     * @param bottom   距底部距离
     */
    public static void setRelativeLayoutMargin(View view, int left, int top, int right,
            int bottom) {
        if (view != null) {
            // A null view or a view without layout params is left untouched. The cast requires
            // RelativeLayout.LayoutParams.
            LayoutParams p = (LayoutParams) view.getLayoutParams();
            if (p != null) {
                p.setMargins(Axis.scale(left), Axis.scale(top), Axis.scale(right), Axis.scale(bottom));
                view.setLayoutParams(p);
            }
        }
    }

    /**
     * 设置view 的 LayoutParams.
     *
     * @param view         想要设置的view
     * @param left         距左边距离
     * @param top          距顶端距离
     * @param right        距右边距离
     * @param bottom       距底部距离
     * @param width        the width
     * @param height       the height
     * @param rules        RelativeLayout的规则，比如对齐规则RelativeLayout.ALIGN_TOP
     */
    public static void setRelativeLayoutMargin(View view, int left, int top, int right,
            int bottom, int width, int height, int... rules) {
        if (view != null) {
            LayoutParams p = (LayoutParams) view.getLayoutParams();
            if (p != null) {
                p.setMargins(Axis.scale(left), Axis.scale(top), Axis.scale(right), Axis.scale(bottom));
                // Only positive sizes are scaled. 0 and the platform's MATCH_PARENT (-1) and
                // WRAP_CONTENT (-2) pass through with their normal meaning, unlike the swapped
                // codes of createRelativeLayoutParams.
                p.width = width > 0 ? Axis.scale(width) : width;
                p.height = height > 0 ? Axis.scale(height) : height;
                // Rules are added on top of those already set. Earlier rules are not cleared.
                for (int rule : rules) {
                    p.addRule(rule);
                }
                view.setLayoutParams(p);
            }
        }
    }

    /**
     * 设置view 的 LayoutParams.
     *
     * @param anchor       锚点的Id
     * @param view         想要设置的view
     * @param left         距左边距离
     * @param top          距顶端距离
     * @param right        距右边距离
     * @param bottom       距底部距离
     * @param width        the width
     * @param height       the height
     * @param rules        RelativeLayout的规则，比如对齐规则RelativeLayout.ALIGN_TOP
     */
    public static void setRelativeLayoutMargin(int anchor, View view, int left, int top,
            int right, int bottom, int width, int height, int... rules) {
        if (view != null) {
            LayoutParams p = (LayoutParams) view.getLayoutParams();
            if (p != null) {
                p.setMargins(Axis.scale(left), Axis.scale(top), Axis.scale(right), Axis.scale(bottom));
                p.width = width > 0 ? Axis.scale(width) : width;
                p.height = height > 0 ? Axis.scale(height) : height;
                for (int rule : rules) {
                    // Every rule gets the anchor id as its subject.
                    p.addRule(rule, anchor);
                }
                view.setLayoutParams(p);
            }
        }
    }
}
