/*
 * A TextView that scrolls its marquee while the parent view has focus.
 */
package com.dalrovo.launcher.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A title whose marquee runs while its parent slot, not the text itself, has focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    /**
     * A TextView runs its marquee only while it reports focus, so reporting the parent's focus
     * lets a slot scroll its title without the text taking focus.
     */
    @Override
    public boolean isFocused() {
        return getParent() instanceof View && ((View) getParent()).isFocused();
    }
}
