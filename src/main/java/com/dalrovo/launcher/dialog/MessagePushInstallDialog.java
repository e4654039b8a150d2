/*
 * Shows a two-button confirmation dialog whose title, message, button labels and click handlers
 * are gathered through chained setters and applied only in show(). onCreate inflates the layout,
 * fixes the window size and lays out the views with scaled sizes and text. show() calls
 * super.show() first so those views exist before text and listeners are bound. Each button wraps
 * the caller's handler so the dialog is dismissed before that handler runs, and the confirm button
 * takes the initial focus.
 */
package com.dalrovo.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.UIFactory;

public class MessagePushInstallDialog extends Dialog {

    private Context context;
    private View rootView;
    private TextView tvTitle;
    private TextView tvConfirm;
    private TextView tvCancel;
    /**
     * These four texts are only stored by the setters and copied into the views in show(); null
     * title or message, or empty button text, leaves the layout's own text.
     */
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private TextView tvMessage;

    /**
     * When a listener is null, show() does not install that listener on its button.
     */
    private View.OnClickListener positiveListner;
    private View.OnClickListener negativeListner;
    /**
     * Handed to the Dialog in each show(), so a null value here registers no dismiss listener.
     */
    private OnDismissListener dismissListener;

    public MessagePushInstallDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_messagepush_install);
        if (getWindow() != null) {
            // The window is fixed at 731 by 585 units through Axis.scale instead of wrapping its
            // content.
            getWindow().setLayout(Axis.scale(731), Axis.scale(585));
            rootView = getWindow().getDecorView();
        }

        initView();
        initData();
    }

    private void initData(){

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        UIFactory.setRelativeLayoutMargin(tvTitle, 65, 65, 65, 45, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        tvTitle.setTextSize(Axis.scaleTextSize(35));
        tvTitle.setLineSpacing(0, 1.2f);
        // Places the scroll view directly below the title view by anchoring RelativeLayout.BELOW
        // to R.id.tv_title.
        UIFactory.setRelativeLayoutMargin(R.id.tv_title, findViewById(R.id.scroll_view), 60, 0, 60, 30, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{RelativeLayout.BELOW});

        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setTextSize(Axis.scaleTextSize(32));
        tvMessage.setPadding(Axis.scale(5), 0, Axis.scale(5), 0);
        tvMessage.setLineSpacing(0, 1.5f);

        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setTextSize(Axis.scaleTextSize(32));
        UIFactory.setRelativeLayoutMargin(tvConfirm, 0, 0, 0, 0,366, 111);
        tvConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvConfirm.setBackgroundResource(R.drawable.message_push_install_left);
                } else {
                    tvConfirm.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        // The focus listener is attached before this call, so confirm gets its focused background
        // as soon as the dialog opens.
        tvConfirm.requestFocus();

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setTextSize(Axis.scaleTextSize(32));
        // Cancel is laid out to the right of confirm and bottom-aligned with it, at the same 366
        // by 111 size.
        UIFactory.setRelativeLayoutMargin(R.id.tv_confirm, tvCancel, 1, 0, 0, 0,366, 111, new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_BOTTOM});
        tvCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvCancel.setBackgroundResource(R.drawable.message_push_install_right);
                } else {
                    tvCancel.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * Returns this so calls can be chained; a null listener leaves confirm without a click
     * handler, and an empty text keeps the layout label.
     */
    public MessagePushInstallDialog setPositionListner(View.OnClickListener listener, String positiveText) {
        this.positiveListner = listener;
        this.positiveText = positiveText;
        return this;
    }

    public MessagePushInstallDialog setNegativeListner(View.OnClickListener listener, String negativeText) {
        this.negativeListner = listener;
        this.negativeText = negativeText;
        return this;
    }

    public MessagePushInstallDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessagePushInstallDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public MessagePushInstallDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void show() {
        // Must come first: the first super.show() runs onCreate, which assigns tvConfirm,
        // tvCancel, tvMessage and tvTitle used below.
        super.show();
        super.setOnDismissListener(dismissListener);
        if (positiveListner != null) {
            if (!TextUtils.isEmpty(positiveText))
                tvConfirm.setText(positiveText);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the caller's handler runs.
                    dismiss();
                    // The field is read at click time, so a listener set after show() is the one
                    // called.
                    if (positiveListner != null) {
                        positiveListner.onClick(v);
                    }
                }
            });
        }

        if (negativeListner != null) {
            if (!TextUtils.isEmpty(negativeText))
                tvCancel.setText(negativeText);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (negativeListner != null) {
                        negativeListner.onClick(v);
                    }
                }
            });
        } else {
            // With no negative listener, cancel still closes the dialog.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (message != null)
            tvMessage.setText(message);

        if (title != null)
            tvTitle.setText(title);
    }
}
