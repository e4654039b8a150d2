/*
 * Shows a full-screen password prompt for one scanned Wi-Fi network and passes the entered
 * password to WifiAdmin.connect. The public constructor uses the network's SSID as the title.
 * onCreate then builds the views and wires the button's focus animation, and setListener attaches
 * the text watcher and the click handler. The click handler sets the shared passworld_null flag
 * from the field and, when the flag is set, connects through the WifiAdmin, reports the outcome to
 * the WifiNetworkChangeListener and dismisses the dialog. The soft keyboard is requested through
 * openInputMethod from both onCreate and onStart.
 */
package com.dalrovo.launcher.wifi;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.util.Axis;


/**
 * Wifi连接弹窗
 */
public class WifiConnDialog extends Dialog {

    private Context context;
    private String wifiName;
    private Button txtBtnConn;
    private EditText edtPassword;
    private ScanResult scanResult;
    private WifiAdmin wifiAdmin;
    private WifiNetworkChangeListener onNetworkChangeListener;

    /**
     * Set by the click handler to true when the password field holds text; the connect step runs
     * only while it is true.
     */
    private boolean passworld_null = false;

    /**
     * Reached only through the public constructor, which fixes the theme to PopDialog and the
     * title to the scan result's SSID.
     */
    private WifiConnDialog(Context context, int theme, String wifiName) {
        super(context, theme);
        this.context = context;
        this.wifiName = wifiName;
    }

    /**
     * scanResult is dereferenced here for its SSID and again on every click, so it must be
     * non-null; the listener receives the result of every connect attempt.
     */
    public WifiConnDialog(Context context, WifiAdmin wifiAdmin, ScanResult scanResult, WifiNetworkChangeListener onNetworkChangeListener) {
        this(context, R.style.PopDialog, scanResult.SSID);
        this.scanResult = scanResult;
        this.wifiAdmin = wifiAdmin;
        this.onNetworkChangeListener = onNetworkChangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_view_conn);
        // Touching outside the dialog does not close it, so it closes through the connect click or
        // the back key.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (null != window) {
            // Stretches the dialog window to the full screen in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView txtWifiName = (TextView) findViewById(R.id.txt_wifi_name);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        // The field width comes from Axis.scale(580) rather than from the layout file.
        edtPassword.getLayoutParams().width = Axis.scale(580);
        txtBtnConn = (Button) findViewById(R.id.txt_btn_connect);
        txtWifiName.setText(wifiName);
        txtBtnConn.setEnabled(true);
        // The button starts half transparent and reaches full opacity only through the focus
        // animation below.
        txtBtnConn.setAlpha(0.5f);
        txtBtnConn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AlphaAnimation alphaAnimation;
                ScaleAnimation scaleAnimation;
                // Gaining focus fades the button from 0.5 to 1.0 over 200 ms; the end listener
                // then sets the view's own alpha to 1.0, so the value holds after the animation
                // ends.
                if (hasFocus) {
                    alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            txtBtnConn.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(200);

                } else {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            txtBtnConn.setAlpha(0.3f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                alphaAnimation.setDuration(200);
                // fillAfter keeps the last animation frame on screen once the 200 ms run ends.
                alphaAnimation.setFillAfter(true);
                scaleAnimation.setDuration(200);
                scaleAnimation.setFillAfter(true);

                txtBtnConn.startAnimation(alphaAnimation);
            }
        });
        // Listeners are attached only after the views are found, because setListener dereferences
        // edtPassword and txtBtnConn.
        setListener();
        openInputMethod(edtPassword);
    }

    private void setListener() {

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke counts as user activity for the screensaver timer; clearing the
                // field to empty also shows a short toast.
                ScreensaverService.resetLastActiveTime();
                if (TextUtils.isEmpty(charSequence)) {
                    Toast.makeText(context, "密码不可为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtBtnConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.txt_btn_connect:
                        // The emptiness check uses the untrimmed text. Non-empty text sets the
                        // flag, while an empty field shows a long toast and blocks the connect
                        // step below.
                        if (!edtPassword.getText().toString().equals("")) {
                            passworld_null = true;
                        } else {
                            Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                            passworld_null = false;
                        }
                        break;
                    default:
                        if (!edtPassword.getText().toString().equals("")) {
                            passworld_null = true;
                        } else {
                            Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                        }
                        break;
                }

                WifiConnect.WifiCipherType type;
                if (scanResult.capabilities.toUpperCase().contains("WPA")) {
                    type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                } else if (scanResult.capabilities.toUpperCase().contains("WEP")) {
                    type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                } else {
                    type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                }

                // The password is trimmed before connecting, so " abc " is sent as "abc". Whatever
                // connect returns, the listener is told and the dialog closes; the activity's
                // listener shows a toast on failure.
                if (passworld_null && wifiAdmin != null) {
                    if (wifiAdmin.connect(edtPassword.getText().toString().trim(), scanResult)) {
                        onNetworkChangeListener.onNetWorkConnect();
                    } else {
                        onNetworkChangeListener.onNetWorkDisConnect();
                    }
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so focus and the keyboard request repeat each time the
        // dialog appears; the keyboard request is delayed 200 ms, so requestFocus below runs
        // first.
        openInputMethod(edtPassword);
        edtPassword.setFocusable(true);
        edtPassword.requestFocus();
    }

    /**
     * 打开软键盘
     *
     * @param editText 输入框
     */
    public void openInputMethod(final EditText editText) {
        // Posted to the field on the UI thread. The 200 ms delay gives the window time to attach
        // and focus the field before showSoftInput.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }
}
