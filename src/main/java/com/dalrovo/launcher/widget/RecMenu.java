/*
 * Keeps a row of three menu items and moves the selection between them from the remote's left and
 * right keys, before the input method sees those keys. RecommendView fills items and selects index
 * 0. From then on selectedIndex is the state every key handler shares, and each move turns the old
 * item off with setSelectState and OnFocusChange false before turning the new one on. Down is not
 * acted on here; it is prepared by pointing the focused view at the selected gallery's current
 * entry, then left to normal focus search.
 */
package com.dalrovo.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrovo.launcher.components.RecGallery;

/**
 * 推荐首页的菜单
 */
public class RecMenu extends LinearLayout {
    /**
     * 子菜单项目
     */
    public RecMenuItem[] items;
    /**
     * 当前选中的菜单项
     */
    int selectedIndex;

    Handler handler;
    long priorEventTimestamp;   //上一次事件派发的时间

    public RecMenu(Context context) {
        super(context);
        init();
    }

    public RecMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * items gets three empty slots that the owning view fills. selectedIndex of -1 means nothing
     * is selected until setSelectedIndex runs.
     */
    private void init() {
        handler = new Handler();
        items = new RecMenuItem[3];
        selectedIndex = -1;

        // Focus on the menu as a whole is mirrored onto the selected item's shadow only. This
        // relies on selectedIndex already pointing at an item, which RecommendView sets before the
        // menu can take focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RecMenuItem selectedItem = items[selectedIndex];
                selectedItem.OnFocusChange(hasFocus);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Out-of-range values are ignored and the state is left unchanged. A valid index marks that
     * item selected, which also fades in its gallery.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex < items.length) {
            this.selectedIndex = selectedIndex;
            items[selectedIndex].setSelectState(true);
        }
    }

    /**
     * 拦截菜单的按键事件
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only key-down events are filtered. Up and other actions go straight to the normal
        // pre-IME dispatch, so children still see them.
        boolean handled;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            handled = super.dispatchKeyEventPreIme(event);
        } else {
            int code = event.getKeyCode();
            // A left or right press is acted on only if more than 200 ms have passed since the
            // last handled press; any other key always passes. Example: right at t=1000 is
            // handled, right at t=1150 (150 ms) is swallowed, right at t=1250 (250 ms) is handled.
            // Swallowed presses do not reset the timestamp, but every handled key does, so a right
            // press within 200 ms after a down press is also swallowed.
            if (System.currentTimeMillis() - priorEventTimestamp > 200 || (code != KeyEvent.KEYCODE_DPAD_LEFT && code != KeyEvent.KEYCODE_DPAD_RIGHT)) {
                priorEventTimestamp = System.currentTimeMillis();
                if (code == KeyEvent.KEYCODE_MEDIA_RECORD || code == KeyEvent.KEYCODE_DPAD_UP) {
                    //返回事件，外层进行操作
                    handled = super.dispatchKeyEventPreIme(event);
                } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    //转移焦点
                    if (selectedIndex >= 0 && selectedIndex < items.length) {
                        RecGallery contentView = items[selectedIndex].getContentView();
                        if (contentView != null) {
                            View childSelectTab = contentView.getSelectedItem();
                            if (childSelectTab != null) {
                                // nextFocusDownId on the currently focused view is set to the id
                                // of the selected gallery's current entry. Down focus search then
                                // lands on that entry instead of the nearest view below.
                                View focused = findFocus();
                                focused.setNextFocusDownId(childSelectTab.getId());
                            }
                        }
                    }
                    // Returning false without calling super lets the event continue to the IME and
                    // normal dispatch, where the focus id set above takes effect.
                    handled = false;
                } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (selectedIndex < items.length - 1) {
                        items[selectedIndex].setSelectState(false);
                        items[selectedIndex].OnFocusChange(false);
                        selectedIndex++;
                        items[selectedIndex].setSelectState(true);
                        items[selectedIndex].OnFocusChange(true);
                    }
                    handled = true;
                } else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Mirror of the right-key branch. At index 0 the press is consumed with no
                    // change.
                    if (selectedIndex > 0) {
                        items[selectedIndex].setSelectState(false);
                        items[selectedIndex].OnFocusChange(false);
                        selectedIndex--;
                        items[selectedIndex].setSelectState(true);
                        items[selectedIndex].OnFocusChange(true);
                    }
                    handled = true;
                } else {
                    handled = super.dispatchKeyEventPreIme(event);
                }
            } else {
                // 左右键连续触发过快时直接消费
                handled = true;
            }
        }
        return handled;
    }
}
