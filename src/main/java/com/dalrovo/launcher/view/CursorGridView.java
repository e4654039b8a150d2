/*
 * Grid that frames its selected item with a nine-patch cursor bitmap and slides that cursor from
 * the old item to the new one. onKeyDown records the center of the item selected before the key is
 * handled. awakenScrollBars, once the new item is selected, starts a 300 ms Scroller run over the
 * distance between the two centers. onDraw invalidates while the Scroller runs and draws the
 * bitmap at its current position. Items also scale to 1.08 when selected and back to 1.0 when left
 * or when the grid loses focus, and any change of item width or height rebuilds the cursor bitmap.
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
import android.widget.GridView;
import android.widget.Scroller;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.util.Axis;

public class CursorGridView extends GridView implements CursorViewCallback {

	/**
	 * Item size the cursor bitmap is built from; field initializers run before init, so the first
	 * bitmap already uses these Axis.scale defaults.
	 */
	private int LIST_ITEM_HEIGHT = Axis.scale(56);
	private int LIST_ITEM_WIDTH  = Axis.scale(400);
	
	/**
	 * Moves the cursor's top-left corner from the old item to the new one; only onDraw reads its
	 * position.
	 */
	private Scroller mScroller;
    private Bitmap mBitmap;
    /**
     * View.FOCUS_DOWN or FOCUS_UP after a vertical key press, -1 after a focus change; -1 makes
     * onDraw put the cursor straight on the selected item instead of at the Scroller position.
     */
    private int direction;

    private int bitmapWidth;
    private int bitmapHeight;
    
    /**
     * Center of the item selected when the last key arrived, and the cursor corner that centers it
     * there; awakenScrollBars starts the slide from start_x/start_y.
     */
    private int center_x, center_y;
    private int start_x, start_y;

    /**
     * Item currently enlarged to 1.08, shrunk again by switchFocus or when focus leaves.
     */
    private View lastViewSelected;

    public CursorGridView(Context context) {
        super(context);
        init(context);
    }

    public CursorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CursorGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public CursorGridView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        setFocusBitmap(R.drawable.dialog_menu_item_cursor);
        setPadding(0, Axis.scale(40), 0, Axis.scale(40));
        // A transparent selector hides the framework highlight, so only the drawn cursor marks the
        // selection.
        setSelector(android.R.color.transparent);
    }

	/**
	 * 設置條目寬度
	 * */
	public void setItemWidth(int itemWidth) {
		// The cursor bitmap is rebuilt so its width, and bitmapWidth with it, follow the new item
		// width.
		LIST_ITEM_WIDTH = itemWidth;
		setFocusBitmap(R.drawable.dialog_menu_item_cursor);
	}
	
	/**
	 * 獲取條目寬度
	 * */
	public int getItemWidth() {
		return LIST_ITEM_WIDTH;
	}
	
	/**
	 * 設置條目高度
	 * */
	public void setItemHeight(int itemHeight) {
		LIST_ITEM_HEIGHT = itemHeight;
		setFocusBitmap(R.drawable.dialog_menu_item_cursor);
	}
	
	/**
	 * 獲取條目高度
	 * */
	public int getItemHeight() {
		return LIST_ITEM_HEIGHT;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
         // Without a selected item there is no start point, so the key goes straight to GridView.
         View view = getSelectedView();
        if (view == null) {
            return super.onKeyDown(keyCode, event);
        }

        ScreensaverService.resetLastActiveTime();
        // Taken before super.onKeyDown moves the selection, so these describe the old item;
        // awakenScrollBars measures the slide from them.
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        View view = getSelectedView();
        boolean hasFocus = hasFocus();
        if (hasFocus && mScroller != null && view != null && getAdapter() != null) {
            // computeScrollOffset advances the Scroller; while it is still running, invalidate
            // asks for another frame so the slide keeps moving.
            if (mScroller.computeScrollOffset()) {
                invalidate();
            }

            // Centers the cursor on the item, e.g. an item spanning x 100..500 with a 440-wide
            // cursor gives x = 300 - 220 = 80.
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

    private void setFocusBitmap(int res) {
    	// the cursor is drawn larger than the item so that it frames it
    	mBitmap = getNinepatch(res, LIST_ITEM_WIDTH + Axis.scale(40), (int)(LIST_ITEM_HEIGHT * 1.48f), getContext());
    	// getNinepatch returns exactly the size asked for, so 400×56 items with Axis.scale(40) at
    	// 40 give 440 here and 82 below (56 × 1.48 = 82.88, truncated).
    	bitmapWidth = mBitmap.getWidth();
    	bitmapHeight = mBitmap.getHeight();
    }

    @Override
    protected boolean awakenScrollBars() {
        View view = getSelectedView();
        if (view == null) {
            return super.awakenScrollBars();
        }

        // Shrinks the previous item and enlarges the newly selected one before the cursor heads
        // toward it.
        switchFocus();

        int tx = (view.getLeft() + view.getRight()) / 2;
        int ty = (view.getTop() + view.getBottom()) / 2;
        // Offset from the center saved in onKeyDown to the new item's center, e.g. old (300,100)
        // and new (300,180) give dx 0, dy 80, an 80 px slide down over 300 ms.
        int dx = tx - center_x;
        int dy = ty - center_y;

        mScroller.startScroll(start_x, start_y, dx, dy, 300/*DURATION*/);
        return super.awakenScrollBars();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // With no children nothing is animated and direction keeps its value.
        if (getChildCount() > 0) {
            if (gainFocus) {
                // Regrows the item that was enlarged before focus left and selects its position
                // again.
                reGainFocus();
            } else {
                releaseFocus();
            }
            // focus changed, reset the direction so the cursor is drawn in place without scrolling
            this.direction = -1;
        }
    }


    /**
     * lose focus
     */
    private void releaseFocus() {
        // Scales from 1.08 back to 1.0 about the item's center in 100 ms; fillAfter keeps the
        // final scale after the animation ends.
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
            // getPositionForView maps the remembered child back to its adapter position before it
            // is selected again.
            setSelection(getPositionForView(lastViewSelected));
        }
    }


    /**
     * change focus
     */
    private void switchFocus() {
        // Skipped on the first move, when no item has been enlarged yet.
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
            // awakenScrollBars calls this only when getSelectedView is non-null, so the new item
            // can be recorded and enlarged directly.
            lastViewSelected = getSelectedView();
            lastViewSelected.startAnimation(aa);
        }
    }
    public static  Bitmap getNinepatch(int resid, int vx, int vy, Context context){
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
		// The chunk holds the stretch regions, so drawing at a larger size stretches only those
		// and keeps the corners as drawn.
		byte[] vbyte = bitmap.getNinePatchChunk();
		NinePatchDrawable ninePatchDrawable = 
				new NinePatchDrawable(bitmap, vbyte, new Rect(), null);
		// Bounds equal to the output size make the drawable fill the new ARGB_8888 bitmap, so the
		// result is exactly vx × vy.
		ninePatchDrawable.setBounds(0, 0, vx, vy);
		Bitmap bitmapOutput = Bitmap.createBitmap(vx,vy, Bitmap.Config.ARGB_8888);
		Canvas vcanvaRound = new Canvas(bitmapOutput);
		ninePatchDrawable.draw(vcanvaRound);
		return bitmapOutput;
	}
}
