/*
 * Grid that draws a focus bitmap over the icon area of the selected item and slides it to the next
 * item. onKeyDown records the old icon center and sets direction for all four D-pad keys.
 * awakenScrollBars starts a Scroller from there to the new item's icon center, and onDraw follows
 * the Scroller while it runs. A bitmap given to setFocusBitmap is scaled once, at a later layout,
 * to Axis.scale(334) by Axis.scale(218). Padding and spacing passed in are taken as 1920×1080
 * values and scaled to the screen, and the selected position is saved on focus loss and restored
 * when focus returns.
 */
package com.dalrovo.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.dalrovo.launcher.util.Axis;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class FocusMidScrollGridView extends GridView {

	public final static String TAG = FocusMidScrollGridView.class.getName();
	
	/**
	 * Screen width over 1920 and height over 1080, e.g. a 3840×2160 display gives 2.0 for both.
	 */
	private float adaptationXRatio;
	private float adaptationYRatio;

	/**
	 * Set in onFocusChanged; the cursor is drawn only while this is true.
	 */
	private boolean   isGainFocus;
	private Scroller  mScroller;
    private Bitmap    mBitmap;
    private Matrix    matrix;
    
    /**
     * Position selected when focus was last lost, restored when focus returns; 0 before any loss.
     */
    private int tmpSelection;
    private int direction;
    private int duration;
    private int bitmapWidth;
    private int bitmapHeight;
    private int center_x, center_y;
    private int start_x, start_y;
    /**
     * True once the current bitmap has been scaled to the cursor size, which keeps later layouts
     * from scaling it again.
     */
    private boolean hasSetBitmap;
    
    public FocusMidScrollGridView(Context context, AttributeSet attrs,
            int defStyle) {
    	super(context, attrs, defStyle);
    	init(context);
    }
    public FocusMidScrollGridView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context);	
    }
    public FocusMidScrollGridView(Context context) {
    	super(context);
    	init(context);
    }
    

    private void init(Context context) {
    	matrix = new Matrix();
    	// Slide length in milliseconds for every Scroller run.
    	duration = 300;
    	direction = -1;
    	bitmapWidth = 0;
    	bitmapHeight = 0;
    	isGainFocus = false;
    	tmpSelection = 0;
		adaptationXRatio = context.getResources().getDisplayMetrics().widthPixels*1.0f/1920*1.0f; 
		adaptationYRatio = context.getResources().getDisplayMetrics().heightPixels*1.0f/1080*1.0f; 
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        mScroller = new Scroller(context);
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	resetBitmap();
	};
	
	private void resetBitmap(){
		// Scaling waits until a bitmap is set and a first child exists; getChildAt(0) is null in
		// an empty grid.
		if(hasSetBitmap==false && getChildCount() >= 0){
			View view = getChildAt(0);
			if(mBitmap!=null && view!=null){
			bitmapWidth = mBitmap.getWidth();
        	bitmapHeight = mBitmap.getHeight();
        	// Factors that bring the bitmap to the cursor size, e.g. a 167-px-wide source with
        	// Axis.scale(334) at 334 gives a width factor of 2.0.
        	float widthRatio = Axis.scale(334)*1.0f/(bitmapWidth*1.0f);
        	float heightRatio = Axis.scale(218)*1.0f/(bitmapHeight*1.0f);
        	matrix.setScale(widthRatio, heightRatio); 
        	// The field now holds the filtered, scaled copy, and the sizes are read again so
        	// centering uses the scaled size.
        	mBitmap = Bitmap.createBitmap(mBitmap,0,0,bitmapWidth,bitmapHeight,matrix,true); 
        	
        	bitmapWidth = mBitmap.getWidth();
        	bitmapHeight = mBitmap.getHeight();
			hasSetBitmap = true;
			}
		}
	};
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    	
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    };
    
    public void computeScroll() {
    	super.computeScroll();
    };
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);        
        View view = getSelectedView();
        if (mScroller != null && view != null && getAdapter() != null && isGainFocus) {
        	// Every item's tag must be a LauncherItemViewHolder; its iconBackground sets the
        	// cursor's vertical center.
        	LauncherItemViewHolder holder = (LauncherItemViewHolder)view.getTag();         
            if (mScroller.computeScrollOffset()) {
                invalidate();
            }            
            int x = (view.getLeft() + view.getRight()) / 2 - bitmapWidth / 2;
            // Reduces to view.getTop() + (icon top + icon bottom) / 2: an item at top 100, height
            // 300, with the icon from 20 to 220 gives (100 + 20 + 400 - 80) / 2 = 220.
            int y = (view.getTop() + holder.iconBackground.getTop() + view.getBottom() - (view.getHeight()-holder.iconBackground.getBottom())) / 2 - bitmapHeight / 2;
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
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	
	@Override
	public void requestLayout() {
		super.requestLayout();
	}
	
	public void setFocusBitmap(int res,boolean needRequestLayout) {
    	InputStream inputStream = this.getContext().getResources().openRawResource(res);
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decoded at full size as RGB_565, 16 bits per pixel with no alpha channel; the raw stream
    	// is closed afterwards.
    	options.inJustDecodeBounds = false;
    	options.inSampleSize = 1;
    	options.inPreferredConfig = Bitmap.Config.RGB_565 ;
    	mBitmap = BitmapFactory.decodeStream(inputStream,null,options);
    	try {
    		inputStream.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	// hasSetBitmap is cleared only when a relayout is requested through an attached parent;
    	// otherwise it keeps its value, and a bitmap set after the first scaling is not rescaled.
    	if(needRequestLayout){
    		if(getParent()!=null){
    			getParent().requestLayout();
    			hasSetBitmap = false;
    		}
    	}
    }
    public void setFocusBitmap(Bitmap bitmap, boolean needRequestLayout){
    	// Keeps the given bitmap; resetBitmap scales it at the next layout only if hasSetBitmap is
    	// false.
    	mBitmap = bitmap;
    	if(needRequestLayout){
    		if(getParent()!=null){    			
    			hasSetBitmap = false;
    			getParent().requestLayout();
    		}
    	}
    };
	
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	View view = getSelectedView();
        if (view == null) {
            return super.onKeyDown(keyCode, event);
        }
        // The start point uses the same icon-centered formula as onDraw and is taken before
        // super.onKeyDown moves the selection.
        LauncherItemViewHolder viewHolder = (LauncherItemViewHolder)view.getTag(); 
        center_x = (view.getLeft() + view.getRight()) / 2;
        center_y = (view.getTop() + viewHolder.iconBackground.getTop() + view.getBottom()-(view.getHeight()-viewHolder.iconBackground.getBottom())) / 2;
        // bitmapWidth and bitmapHeight stay 0 until the first scaling, so before that the start
        // corner is the center itself.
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
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = View.FOCUS_LEFT;
                    break;    
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;                               
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected boolean awakenScrollBars() {
        View view = getSelectedView();
        if (view == null) {
            return super.awakenScrollBars();
        }        
        LauncherItemViewHolder viewHolder = (LauncherItemViewHolder)view.getTag(); 
        int tx = (view.getLeft() + view.getRight()) / 2;
        int ty = (view.getTop() + viewHolder.iconBackground.getTop() + view.getBottom() - (view.getHeight()-viewHolder.iconBackground.getBottom())) / 2;
        // Offset between the two icon centers, e.g. moving right past a 360-px column with 20-px
        // spacing gives dx 380, dy 0.
        int dx = tx - center_x;
        int dy = ty - center_y;
        mScroller.startScroll(start_x, start_y, dx, dy, duration/*DURATION*/);     
        return super.awakenScrollBars();
    }

    
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    	// Callers pass 1920×1080 values; at a ratio of 2.0 a left padding of 30 becomes 60, and
    	// results are truncated to int.
    	super.setPadding((int)(adaptationXRatio*left), (int)(adaptationYRatio*top), (int)(adaptationXRatio*right), (int)(adaptationYRatio*bottom));
    }
    
    /**
     * One value for all sides, scaled by the width ratio for left and right and by the height
     * ratio for top and bottom.
     */
    public void setPadding(int vPadding) {
    	super.setPadding((int)(adaptationXRatio*vPadding), (int)(adaptationYRatio*vPadding), (int)(adaptationXRatio*vPadding), (int)(adaptationYRatio*vPadding));
    }
    
    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
    	// Horizontal spacing follows the width ratio and vertical spacing below the height ratio,
    	// truncated like padding.
    	super.setHorizontalSpacing((int)(adaptationXRatio*horizontalSpacing));
    }
    
    @Override
    public void setVerticalSpacing(int verticalSpacing) {
    	super.setVerticalSpacing((int)(adaptationYRatio*verticalSpacing));
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Set even when the grid is empty, so onDraw stops drawing the cursor as soon as focus
        // leaves.
        isGainFocus = gainFocus;
        if (getChildCount() > 0) {
            if (gainFocus) {
            	// Restores the position saved when focus was last lost, or 0 if it never was.
            	if(this.getSelectedView() != null){
                this.setSelection(tmpSelection);
            	}
            } else {               
            	// 失去焦点时将direction设置回-1,并记住当前选中位置以便重新获得焦点时恢复
                this.direction = -1;
                tmpSelection = this.getSelectedItemPosition();
            }
            
        }
    }

   
}
