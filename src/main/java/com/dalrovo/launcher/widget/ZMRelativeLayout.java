/*
 * A RelativeLayout that adds no behaviour of its own; both constructors pass straight to the
 * platform's, so it can be built in code or inflated from a layout file.
 */
package com.dalrovo.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZMRelativeLayout extends RelativeLayout {

    public ZMRelativeLayout(Context context) {
        super(context);
    }

    public ZMRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
