/*
 * A dialog that dims the window behind it by a fixed amount and, where the platform supports it,
 * also blurs it with a fixed radius. The settings are applied in onCreate, so they take effect
 * when the dialog is first shown.
 */
package com.dalrovo.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows the window behind it blurred where the platform blurs (Android 12 and
 * later), and dimmed on every version.
 */
public class BlurBackgroundDialog extends Dialog {
    private static final int BLUR_RADIUS = 40;
    private static final float DIM_AMOUNT = 0.6f;

    protected Context context;

    public BlurBackgroundDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Both flags are added on every version; the blur radius below is set only from
            // Android 12 (S) on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = DIM_AMOUNT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                params.setBlurBehindRadius(BLUR_RADIUS);
            }
            // The attributes are changed on a returned object, and setAttributes is what makes the
            // window use them.
            window.setAttributes(params);
        }
    }
}
