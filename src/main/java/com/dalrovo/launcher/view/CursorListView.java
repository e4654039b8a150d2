/*
 * List whose selected row is framed by a nine-patch cursor that slides between rows. onKeyDown
 * stores the center of the row selected before the key is handled. awakenScrollBars starts a 300
 * ms Scroller run from there to the newly selected row. onDraw draws the bitmap at the Scroller's
 * position and invalidates until the run ends. Rows scale to 1.08 while selected and back to 1.0
 * when left or when the list loses focus, and setting the row width or height through
 * CursorViewCallback rebuilds the cursor bitmap.
 */
package com.dalrovo.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.Scroller;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.util.Axis;

public class CursorListView extends ListView implements CursorViewCallback {

	/**
	 * Row size the cursor bitmap is built from; set before init runs, so the first bitmap uses
	 * these Axis.scale defaults.
	 */
	private int LIST_ITEM_HEIGHT = Axis.scale(56);
	private int LIST_ITEM_WIDTH  = Axis.scale(400);
	
	/**
	 * Drives the cursor's top-left corner during a slide; only onDraw reads its position.
	 */
	private Scroller mScroller;
    private Bitmap mBitmap;
    // -1 until a key moves the cursor: the window gives the list its first focus before it has
    // rows, so the cursor starts on the selected row
    private int direction = -1;

    /**
     * Size of the built cursor bitmap, kept for centering it on a row.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Center of the row selected when the last key arrived and the cursor corner centered on it;
     * written in onKeyDown, read in awakenScrollBars.
     */
    private int center_x, center_y;
    private int start_x, start_y;
    /**
     * Row currently enlarged to 1.08 by switchFocus, null before the first move.
     */
    private View lastViewSelected;

    public CursorListView(Context context) {
        super(context);
        init(context);
    }
    public CursorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CursorListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public CursorListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        setFocusBitmap(R.drawable.dialog_menu_item_cursor);
        setPadding(0, Axis.scale(40), 0, Axis.scale(40));
        // A transparent selector leaves the drawn cursor as the only selection mark.
        setSelector(android.R.color.transparent);
    }
    
    @Override
    public void setItemWidth(int itemWidth) {
		// The cursor bitmap is rebuilt so its width follows the new row width.
		LIST_ITEM_WIDTH = itemWidth;
		setFocusBitmap(R.drawable.dialog_menu_item_cursor);
    }

    @Override
    public int getItemWidth() {
    	return LIST_ITEM_WIDTH;
    }
    
	@Override
	public void setItemHeight(int itemHeight) {
		LIST_ITEM_HEIGHT = itemHeight;
		setFocusBitmap(R.drawable.dialog_menu_item_cursor);
	}

	@Override
	public int getItemHeight() {
		return LIST_ITEM_HEIGHT;
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
	    
    private void setFocusBitmap(int res) {
    	// the cursor is drawn larger than the item so that it frames it
    	mBitmap = getNinepatch(res, LIST_ITEM_WIDTH + Axis.scale(80), (int)(LIST_ITEM_HEIGHT * 1.55f), getContext());
    	// getNinepatch returns exactly the size asked for, so 400×56 rows with Axis.scale(80) at
    	// 80 give a 480-wide, 86-high cursor (56 × 1.55 = 86.8, truncated).
    	bitmapWidth = mBitmap.getWidth();
    	bitmapHeight = mBitmap.getHeight();
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // With no selected row the key is passed on and no start point is recorded.
        View view = getSelectedView();
        if (view == null) {
            return super.onKeyDown(keyCode, event);
        }

        ScreensaverService.resetLastActiveTime();

        // These still describe the old row, because super.onKeyDown, which moves the selection,
        // runs only after them.
        center_x = (view.getLeft() + view.getRight()) / 2;
        center_y = (view.getTop() + view.getBottom()) / 2;
        start_x = center_x - bitmapWidth / 2;
        start_y = center_y - bitmapHeight / 2;

        // 先记录方向, 然后再继续处理事件
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = View.FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;                    
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * 绘制焦点光标
     * */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        View view = getSelectedView();
        boolean hasFocus = hasFocus();

        if (hasFocus && mScroller != null && view != null && getAdapter() != null) {
            // Each frame advances the Scroller; invalidating while it runs keeps the cursor moving
            // until the slide ends.
            if (mScroller.computeScrollOffset()) {
                invalidate();
            }

            // Centers the cursor on the row, e.g. a row from y 40 to 96 with an 86-high cursor
            // gives y = 68 - 43 = 25.
            int x = (view.getLeft() + view.getRight()) / 2 - bitmapWidth / 2;
            int y = (view.getTop() + view.getBottom()) / 2 - bitmapHeight / 2;
            if (direction == -1) {
                canvas.drawBitmap(mBitmap, x, y, null);
            } else {
                if (mBitmap != null) {
                    canvas.drawBitmap(mBitmap, mScroller.getCurrX(), mScroller.getCurrY(), null);
                }
            }
        }
    }

    @Override
    protected boolean awakenScrollBars() {
        View view = getSelectedView();
        if (view == null) {
            return super.awakenScrollBars();
        }

        // Enlarges the new row and shrinks the previous one before the slide is set up.
        switchFocus();

        int tx = (view.getLeft() + view.getRight()) / 2;
        int ty = (view.getTop() + view.getBottom()) / 2;
        // Offset from the old row's center to the new one, e.g. centers at y 68 and 124 give dy 56
        // and dx 0.
        int dx = tx - center_x;
        int dy = ty - center_y;
        mScroller.startScroll(start_x, start_y, dx, dy, 300/*DURATION*/);

        return super.awakenScrollBars();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // While the list has no rows nothing is animated and direction is left as is.
        if (getChildCount() > 0) {
            if (gainFocus) {
                reGainFocus();
            } else {
                releaseFocus();
            }
            // 焦点发生改变，将direction设置回-1,光标直接绘制在选中项上
            this.direction = -1;
        }
    }

     
    /**
     * lose focus
     */
    private void releaseFocus() {
        // Shrinks the enlarged row back to 1.0 about its center in 100 ms and keeps that scale.
        if (lastViewSelected != null) {
            ScaleAnimation aa = new ScaleAnimation(1.08f, 1.0f, 1.08f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            aa.setDuration(100);
            aa.setFillAfter(true);
            lastViewSelected.startAnimation(aa);
        }
    }


    /**
     * get focus
     */
    private void reGainFocus() {
        if (lastViewSelected != null) {
            ScaleAnimation aa = new ScaleAnimation(1.0f, 1.08f, 1.0f, 1.08f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            aa.setDuration(100);
            aa.setFillAfter(true);

            lastViewSelected.startAnimation(aa);
            // Selects the remembered row's adapter position again, so focus comes back to the row
            // that was left.
            setSelection(getPositionForView(lastViewSelected));
        }
    }


    /**
     * change focus
     */
    private void switchFocus() {
        // Nothing to shrink on the first move, when no row has been enlarged yet.
        if (lastViewSelected != null) {
            ScaleAnimation aa = new ScaleAnimation(1.08f, 1.0f, 1.08f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            aa.setDuration(100);
            aa.setFillAfter(true);
            lastViewSelected.startAnimation(aa);
        }

        {
            ScaleAnimation aa = new ScaleAnimation(1.0f, 1.08f, 1.0f, 1.08f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            aa.setDuration(100);
            aa.setFillAfter(true);
            // getSelectedView is non-null here because awakenScrollBars returns early otherwise.
            lastViewSelected = getSelectedView();
            lastViewSelected.startAnimation(aa);
        }
    }
    public static  Bitmap getNinepatch(int resid, int vx, int vy, Context context){
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
		// The chunk holds the stretch regions, so only those stretch and the corners keep their
		// drawn size.
		byte[] vbyte = bitmap.getNinePatchChunk();
		NinePatchDrawable ninePatchDrawable = 
				new NinePatchDrawable(bitmap, vbyte, new Rect(), null);
		// Matching bounds make the drawable fill the new ARGB_8888 bitmap, so the result is
		// exactly vx × vy.
		ninePatchDrawable.setBounds(0, 0, vx, vy);
		Bitmap bitmapOutput = Bitmap.createBitmap(vx,vy, Bitmap.Config.ARGB_8888);
		Canvas vcanvaRound = new Canvas(bitmapOutput);
		ninePatchDrawable.draw(vcanvaRound);
		return bitmapOutput;
	}
}
