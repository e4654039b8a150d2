/*
 * Shows a pushed text message with a title, a scrolling body and one cancel button. Callers chain
 * setTitle, setMessage, setNegativeListner and setDismissListener, which only store values; show()
 * calls super.show(), which builds the views in onCreate, and then applies the stored values. A
 * delayed check after showing gives focus to the button when the message fits and to the scroll
 * view when it does not, and dismiss() cancels that check if it is still pending.
 */
package com.dalrovo.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.UIFactory;

public class MessagePushDialog extends Dialog {

    private Context context;
    private View rootView;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvCancel;
    private ScrollView scrollView;
    private String title;
    private String message;

    private DialogInterface.OnDismissListener dismissListener;
    private View.OnClickListener negativeListner;
    private String negativeText; //取消键文字

    /**
     * Created on the thread that builds the dialog; it runs the delayed focus check in show().
     */
    private Handler handler = new Handler();

    public MessagePushDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_messagepush_text);
        if (this.getWindow() != null) {
            Window window = this.getWindow();
            window.setLayout(Axis.scale(731), Axis.scale(585));
            rootView = window.getDecorView();
        }

        initView();
        initData();

    }

    private void initData() {


    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        UIFactory.setRelativeLayoutMargin(tvTitle, 65, 65, 65, 55, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        tvTitle.setTextSize(Axis.scaleTextSize(35));
        tvTitle.setLineSpacing(0, 1.2f);



        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The body is laid out below the title by its id, so the title must keep that id.
        UIFactory.setRelativeLayoutMargin(R.id.tv_title, scrollView,
                60, 0, 60, 142, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{RelativeLayout.BELOW});
        scrollView.requestFocus();

        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setTextSize(Axis.scaleTextSize(32));
        tvMessage.setPadding(Axis.scale(5), 0, Axis.scale(5), 0);
        tvMessage.setLineSpacing(0, 1.5f);


        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setTextSize(Axis.scaleTextSize(32));
        UIFactory.setRelativeLayoutMargin(tvCancel, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 112);
        // The focused button gets the highlight drawable; losing focus sets color 0, which is
        // fully transparent.
        tvCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    tvCancel.setBackgroundResource(R.drawable.message_push_text_btn);
                } else {
                    tvCancel.setBackgroundColor(0);
                }
            }
        });
    }

    /**
     * Stores the click action and label; both are applied in show(), so setting them after show()
     * has no effect until it is shown again.
     */
    public MessagePushDialog setNegativeListner(View.OnClickListener listner, String text) {
        this.negativeListner = listner;
        this.negativeText = text;
        return this;
    }

    public MessagePushDialog setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public MessagePushDialog setDismissListener(DialogInterface.OnDismissListener listner) {
        this.dismissListener = listner;
        return this;
    }

    public MessagePushDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The dismiss listener is attached on every show, so a null one clears any listener set
        // earlier.
        super.setOnDismissListener(dismissListener);
        if (negativeListner != null) {
            // An empty label keeps the button's text from the layout.
            if(!TextUtils.isEmpty(negativeText))
            tvCancel.setText(negativeText);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss runs before the caller's listener, so the listener sees the dialog
                    // already closed.
                    dismiss();
                    if (negativeListner != null) {
                        negativeListner.onClick(v);
                    }
                }
            });
        } else {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // A null message or title leaves the layout text in place.
        if (message != null) {
            tvMessage.setText(message);
        }
        if (title != null) {
            tvTitle.setText(title);
        }



        // Waits 30 ms so both views have been measured; e.g. a 400 px message in a 300 px scroll
        // view sends focus to the scroll view so it can be scrolled, while a 200 px one focuses
        // the button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MessagePushDialog", "tvMessage.getMeasuredHeight():" + tvMessage.getMeasuredHeight());
                Log.d("MessagePushDialog", "scrollView.getMeasuredHeight():" + scrollView.getMeasuredHeight());
                if (tvMessage.getMeasuredHeight() <= scrollView.getMeasuredHeight()) {
                    tvCancel.requestFocus();
                } else {
                    scrollView.requestFocus();
                }
            }
        }, 30);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing every pending callback stops the focus check from running on a dismissed
        // dialog.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
