/*
 * Shows a blurred-background about dialog whose only content is the app's version name, read
 * through LogCollectorUtility when the dialog is created.
 */
package com.dalrovo.launcher.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.log.utils.LogCollectorUtility;

public class AboutDialog extends BlurBackgroundDialog {
    public AboutDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about);

        // Looked up after setContentView, which inflates the layout that holds it.
        final TextView textView = (TextView) findViewById(R.id.txtInfo);
        textView.setText("版本：" + LogCollectorUtility.getVerName(getContext()));



    }
}
