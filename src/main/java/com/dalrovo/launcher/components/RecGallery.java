/*
 * Shows a horizontal row of recommendation items that moves with the D-pad focus, inside a
 * RelativeLayout. setAdapter clears the row, sets the container padding once, then posts initList.
 * initList adds the focus frame and asks the adapter for one view per position through buildItem.
 * Key presses are caught in dispatchKeyEventPreIme, before the IME sees them. A left or right
 * press picks the next item and, past the middle column, posts scrollByRow; the Scroller then
 * drives computeScroll. Focus changes on each item start the scale, badge and frame animations.
 * The itemPositions map from view id to position, and the RecycleBin's active views, are shared by
 * building, measuring, layout and key handling.
 */
package com.dalrovo.launcher.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.RecItemAdapter;
import com.dalrovo.launcher.bean.MessageIndex;
import com.dalrovo.launcher.dialog.RecommendVideo;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.PackageUtil;
import com.dalrovo.launcher.widget.RecommendView;

/**
 * 推荐专区Gallery
 *
 */
public class RecGallery extends RelativeLayout {
	public static final int MAX_COUNT = 14;
	/**
	 * Pivot fractions for the focus scale: 0.5 of the width keeps the item centred sideways, and
	 * 0.2 of the height makes it grow mostly downward; moveCursor uses the same fractions to
	 * offset the frame.
	 */
	private static final float SCALE_PIVOT_Y = 0.2f;
	private static final float SCALE_PIVOT_X = 0.5f;
	/**
	 * A focused item is drawn at 1.1 and a resting one at 1.0; the 0.1 difference also sets how
	 * far moveCursor shifts the frame.
	 */
	private static final float SCALE_UP_FACTOR = 1.1f;
	private static final float SCALE_DOWN_FACTOR = 1.0f;
	private static final String TAG = RecGallery.class.getSimpleName();
	/**
	 * Gap between neighbouring items; ITEM_WIDTH plus this gap is the column stride used by
	 * buildItem, onLayout, the middle-point test and scrollByRow.
	 */
	private static final int SPACE_HORIZONTAL = Axis.scaleX(28);
	/**
	 * Maps a child view id to its adapter position; buildItem fills it, and key handling uses a
	 * null lookup to tell that a view is not an item of this gallery.
	 */
	private SparseArray<Integer> itemPositions;
	private boolean isInit = true;
	/**
	 * Set by buildItem so that the next onLayout places the items even when the bounds did not
	 * change; onLayout clears it.
	 */
	private boolean layoutFlag = false;
	private Scroller mScroller;
	public int gralleryindex;
	/**
	 * Snapshot of the adapter count taken in initList; it bounds the loops in onMeasure and
	 * onLayout, and notifyChanged compares the new count with it.
	 */
	public int ITEM_COUNT;
	private Handler handler = new Handler();
	private int scrollDelay = 0;// 延迟时间 (ms) 设置
	private int scrollDuration = 0;// 滚动动画时间长度 (ms) 设置
	/**
	 * Time of the last key that was not dropped; a left or right press within 200 ms of it is
	 * consumed.
	 */
	private long priorEventTimestamp;// 按键事件有效性验证
	/**
	 * Set when focus leaves for a view outside the gallery; clear() resets it to false.
	 */
	private boolean parentLayout = true;// 为true时跳过下一次布局
	/**
	 * Columns that fit on screen, rounded up; computed in onLayout and used for the middle point
	 * that decides scrolling.
	 */
	private int screenMaxCount;
	private View selectedItem;
	private int indexSelected;
	private RecItemAdapter mAdapter;
	public AdapterDataSetObservable mDataSetObservable;
	// 光标属性设置.......................
	private float scale;
	/**
	 * Focus frame that moveCursor moves over the focused item; its size comes from the stub view
	 * inside it.
	 */
	private FrameLayout crouseBackground;
	private View crouseStubView;
	// 内衬设置
	private int boarder;// 所有内衬
	private int boarderLeft;// 左侧内衬
	private int boarderTop;// 顶部内衬
	private int boarderRight;// 右侧内衬
	private int boarderBottom;// 底部内衬
	private int paddingLeft;// 左侧内边距
	private int paddingTop;// 顶部内边距
	private int paddingBottom;// 底部内边距
	private boolean initFocus;

	/**
	 * Keeps views by adapter position: active views are the ones placed now, read by onMeasure and
	 * onLayout; scrap views are handed back to buildItem for reuse.
	 */
	class RecycleBin {
		private SparseArray<View> activeViews = new SparseArray<View>();
		private SparseArray<View> scrapViews = new SparseArray<View>();

		public RecycleBin() {

		}


		/**
		 * Clears the background and image of a reused view so its old drawables are not shown
		 * again.
		 */
		private void recyleView(View view) {
			view.setBackgroundResource(0);
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(0);
			}
		}

		/**
		 * Clears only the direct children of a group, not deeper descendants.
		 */
		public void recycleViewGroup(View scrapView) {
			if (scrapView instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) scrapView;
				for (int i = 0; i < group.getChildCount(); ++i) {
					recyleView(group.getChildAt(i));
				}
			} else {
				recyleView(scrapView);
			}
		}

		public void addActiveView(int position, View item) {
			activeViews.put(position, item);
		}

		public View getActiveView(int position) {
			return activeViews.get(position);
		}

		/**
		 * Removes the view it finds, so a scrap view is handed out at most once.
		 */
		public View getScrapView(int position) {
			View scrapView = this.scrapViews.get(position);
			if (scrapView != null) {
				this.scrapViews.remove(position);
			}
			return scrapView;
		}

		/**
		 * Looks up the key size-1; when the scrap array is empty that is key -1, get returns null
		 * and the remove does nothing, so the caller receives null.
		 */
		public View retrieveFromScrap() {
			int size = this.scrapViews.size() - 1;
			View scrapView = this.scrapViews.get(size);
			this.scrapViews.remove(size);
			return scrapView;
		}
	}

	private RecycleBin mRecycleBin;

	/**
	 * Does not read attributes, so initFocus is false, scale is 0, and scrollDelay and
	 * scrollDuration are 0.
	 */
	public RecGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public RecGallery(Context context) {
		super(context);
		init();
	}

	/**
	 * Reads the TvGallery attributes with defaults: first-item focus on, scale 1.1, scroll delay
	 * 120 ms, scroll duration 800 ms.
	 */
	public RecGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.TvGallery);

		// Whether set first item to focus or not
		initFocus = typedArray.getBoolean(R.styleable.TvGallery_initFocus, true);

		// Scale rate for the item gain focus
		scale = typedArray.getFloat(R.styleable.TvGallery_scale, SCALE_UP_FACTOR);

		// Delay value before the scroll animation start
		scrollDelay = typedArray.getInteger(R.styleable.TvGallery_scrollDelay, 120);

		// Animation duration of the scroll to next focus item
		scrollDuration = typedArray.getInteger(R.styleable.TvGallery_scrollDuration,
				800);

		paddingLeft = (int) typedArray.getDimension(R.styleable.TvGallery_paddingLeft, Axis.scale(50));
		paddingTop = (int) typedArray.getDimension(R.styleable.TvGallery_paddingTop, RecItemAdapter.MARGIN_TOP);
		paddingBottom = (int) typedArray.getDimension(R.styleable.TvGallery_paddingBottom, RecItemAdapter.MARGIN_BOTTOM);

		//设置内衬
		boarder = (int) typedArray.getDimension(R.styleable.TvGallery_boarder, 0)
				+ typedArray.getInteger(R.styleable.TvGallery_boarderExtra, 0);
		// Each per-side value is a dimension plus an integer extra; for example boarderLeft 10 and
		// boarderLeftExtra 2 give 12.
		if (boarder == 0) {
			boarderLeft = (int) typedArray.getDimension(R.styleable.TvGallery_boarderLeft, 0)
					+ typedArray.getInteger(R.styleable.TvGallery_boarderLeftExtra, 0);
			boarderTop = (int) typedArray.getDimension(R.styleable.TvGallery_boarderTop, 0)
					+ typedArray.getInteger(R.styleable.TvGallery_boarderTopExtra, 0);
			boarderRight = (int) typedArray.getDimension(R.styleable.TvGallery_boarderRight, 0)
					+ typedArray.getInteger(R.styleable.TvGallery_boarderRightExtra, 0);
			boarderBottom = (int) typedArray.getDimension(R.styleable.TvGallery_boarderBottom, 0)
					+ typedArray.getInteger(R.styleable.TvGallery_boarderBottomExtra, 0);
		} else {
			boarderLeft = boarder;
			boarderTop = boarder;
			boarderRight = boarder;
			boarderBottom = boarder;
		}

		typedArray.recycle();

		init();
	}

	/**
	 * Shared by all three constructors; creates the scroller, the observable that setAdapter
	 * registers, and the recycle bin.
	 */
	private void init() {
		itemPositions = new SparseArray<Integer>();
		mScroller = new Scroller(getContext());
		this.mDataSetObservable = new AdapterDataSetObservable();
		this.mRecycleBin = new RecycleBin();
	}

	/**
	 * Order matters: register the observable, clear old children, set the padding once, then post
	 * initList. With a null adapter the row is only cleared.
	 */
	public void setAdapter(RecItemAdapter adapter) {
		mAdapter = adapter;
		if(mAdapter != null){
			mAdapter.registerDataSetObservable(mDataSetObservable);
		}
		clear();
		// Set padding for container before init
		if (isInit) {
			initBuild();
			isInit = false;
		}

		if (mAdapter != null) {
			// A 0 ms post runs initList on a later pass of the message loop, not inside this call.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initList();
				}
			}, 0);
		}
	}

	public TvBaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setGralleryindex(int num) {
		gralleryindex = num;
	}

	/**
	 * Removes every child, the focus frame included, so initList's empty-children check lets it
	 * rebuild. Resetting parentLayout makes the next onLayout run.
	 */
	public void clear() {
		itemPositions.clear();
		if (this != null) {
			this.removeAllViews();
			this.clearDisappearingChildren();
			this.destroyDrawingCache();
		}
		// Only the vertical target is reset; the horizontal final X keeps its value.
		mScroller.setFinalY(0);
		parentLayout = false;
	}

	/**
	 * Replaces the layout params with a new object of the same class, keeping width, height and
	 * margins. Padding is the border times scale, for example 20 × 1.1 = 22 px. Clipping is turned
	 * off so scaled items and the frame can draw past the bounds. Other layout-param classes are
	 * left as they are.
	 */
	public void initBuild() {
		// Set padding for container
		if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (this
					.getLayoutParams());
			RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
					layoutParams.width, layoutParams.height);
			this.setPadding((int) (boarderLeft * scale),
					(int) (boarderTop * scale), (int) (boarderRight * scale),
					(int) (boarderBottom * scale));
			this.setClipChildren(false);
			this.setClipToPadding(false);
			containerLayoutParams.setMargins(layoutParams.leftMargin,
					layoutParams.topMargin, layoutParams.rightMargin,
					layoutParams.bottomMargin);
			this.setLayoutParams(containerLayoutParams);
		} else if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (this
					.getLayoutParams());
			LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
					layoutParams.width, layoutParams.height);
			this.setPadding((int) (boarderLeft * scale),
					(int) (boarderTop * scale), (int) (boarderRight * scale),
					(int) (boarderBottom * scale));
			this.setClipChildren(false);
			this.setClipToPadding(false);
			containerLayoutParams.setMargins(layoutParams.leftMargin,
					layoutParams.topMargin, layoutParams.rightMargin,
					layoutParams.bottomMargin);
			this.setLayoutParams(containerLayoutParams);
		}
	}

	/**
	 * Runs only while the gallery has no children, so it builds once per clear(). The frame is
	 * added first, at child index 0, and the items follow.
	 */
	private void initList() {
		if (this.getChildCount() <= 0) {
			// Build cover
			crouseBackground = new FrameLayout(this.getContext());
			crouseBackground.setBackgroundResource(R.drawable.bg_carousel_item);
			RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			crouseBackground.setLayoutParams(backLayoutParams);

			crouseStubView = new View(this.getContext());
			// The stub is 1.1 times the item width and poster height, so the frame wraps a poster
			// at its focused scale.
			RelativeLayout.LayoutParams stubParams = new RelativeLayout.LayoutParams(
					(int)(RecItemAdapter.ITEM_WIDTH * SCALE_UP_FACTOR),
					(int)(RecItemAdapter.POSTER_HEIGHT * SCALE_UP_FACTOR));

			crouseStubView.setLayoutParams(stubParams);
			crouseBackground.addView(crouseStubView);
			this.addView(crouseBackground);
			// Hidden until moveCursor fades it in.
			crouseBackground.setAlpha(0.0f);

			ITEM_COUNT = mAdapter.getCount();
			for (int i = 0; i < ITEM_COUNT; i++) {
				buildItem(i);
			}

			// Set focus to the first item
			if (initFocus &&
					((ViewGroup) this.getParent()).findFocus() == null) {
				View item = this.getChildAt(0);
				if (item != null) {
					item.requestFocus();
				}
			}
		}

	}

	/**
	 * Margins place the item at position × stride; for example, with ITEM_WIDTH 200 and a gap of
	 * 28, position 3 gets left margin 684. A scrap view for this position is tried first,
	 * otherwise the last scrap view is passed to the adapter as the view to convert.
	 */
	private void buildItem(int position) {
		if(mAdapter != null){
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RecItemAdapter.ITEM_WIDTH, RecItemAdapter.ITEM_HEIGHT);
			rlp.setMargins(position
					* (RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL), paddingTop, 0, paddingBottom);

			View item = mRecycleBin.getScrapView(position);
			if (item == null) {
				View contentView = mRecycleBin.retrieveFromScrap();
				if (contentView != null) {
					// Drops the old id mapping of the view being converted, because the adapter
					// may give it a new position.
					itemPositions.remove(contentView.getId());
				}

				item = mAdapter.getView(position, contentView, RecGallery.this);
				this.addView(item, rlp);

				int viewId = item.getId();
				// Gives the item an id if it has none, since itemPositions is keyed by view id.
				if (viewId == View.NO_ID) {
					viewId = TvUtil.buildId();
				}

				item.setId(viewId);
				itemPositions.put(viewId, position);
				bindEventOnChild(item, position);
			} else {
				// If a child already sits at this index, the view is reattached there instead of
				// being added again.
				if (this.getChildCount() > position) {
					this.attachViewToParent(item, position, rlp);
				} else {
					itemPositions.remove(item.getId());
					this.addView(item, rlp);

					int viewId = item.getId();
					if (viewId == View.NO_ID) {
						viewId = TvUtil.buildId();
					}

					item.setId(viewId);
					itemPositions.put(viewId, position);
					bindEventOnChild(item, position);
				}
			}

			// Position 0 starts as the selected item until a focus change replaces it.
			if (position == 0) {
				selectedItem = item;
			}

			// Registering the view as active lets onMeasure and onLayout see it; layoutFlag forces
			// the next layout to place it.
			mRecycleBin.addActiveView(position, item);
			layoutFlag = true;

		}
	}

	public View getSelectedItem() {
		return selectedItem;
	}

	// Event binding for the child
	private void bindEventOnChild(final View child, final int index) {
		child.setFocusable(true);

		child.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View item, boolean isFocus) {
				if (isFocus) {
					selectedItem = item;
					// Posted, so the animations start after the focus change has finished
					// dispatching.
					handler.post(new Runnable() {
						@Override
						public void run() {
							item.bringToFront();
							crouseBackground.bringToFront();
							showBottomBadge(item);
							scaleItem(null, item);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideBottomBadge(item);
							scaleItem(item, null);
						}
					});
				}
			}
		});

		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View item) {
				// Only items tagged with a RecommendVideo react; MORE_GAME shows a toast, and
				// every other type is played.
				if(item.getTag() instanceof RecommendVideo){
					RecommendVideo video = (RecommendVideo)item.getTag();
					if(video.type == RecommendVideo.TYPE.MORE_GAME){
						Toast.makeText(getContext(), "建设中...", Toast.LENGTH_SHORT).show();
					}else{
						playVideo(video);
					}

				}
			}
		});
	}

	/**
	 * Logs an analytics event under the video type's EVENT_ID, then passes the app id and content
	 * link to PackageUtil to open the player app.
	 */
	private void playVideo(RecommendVideo videoResponse) {
		MobclickAgent.onEvent(getContext(), videoResponse.type.EVENT_ID);
		MessageIndex messageIndex = new MessageIndex();
		messageIndex.packname = videoResponse.appId;
		messageIndex.url = videoResponse.content_link;
		PackageUtil.jump2PlayerApp(getContext(), messageIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		this.measureChildren(widthMeasureSpec, heightMeasureSpec);

		int width = 0;
		int height = 0;
		for (int i = 0; i < ITEM_COUNT; i++) {
			View childView = mRecycleBin.getActiveView(i);
			if (childView != null) {
				int cWidth = childView.getMeasuredWidth();
				int cHeight = childView.getMeasuredHeight();
				ViewGroup.MarginLayoutParams cParams = (ViewGroup.MarginLayoutParams) childView
						.getLayoutParams();
				// Items sit side by side at their margins, so the widest and tallest reach count.
				width = Math.max(width, cParams.leftMargin + cWidth + cParams.rightMargin);
				height = Math.max(height, cParams.topMargin + cHeight + cParams.bottomMargin);
			}
		}

		if (widthMode == MeasureSpec.EXACTLY || width == 0) {
			width = sizeWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY || height == 0) {
			height = sizeHeight;
		}

		this.setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, final int l, final int t, int r, int b) {
		if (parentLayout) {
			parentLayout = false;
		} else if (changed || layoutFlag) {
			for (int i = 0; i < ITEM_COUNT; i++) {
				View item = mRecycleBin.getActiveView(i);
				if (item != null) {
					int cWidth = item.getMeasuredWidth();
					int cHeight = item.getMeasuredHeight();

					int cl = (RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL) * i + paddingLeft;
					int ct = paddingTop;

					item.layout(cl, ct, cl + cWidth, ct + cHeight);
				}
			}

			// Ceiling of (width + gap) / stride. For example, width 1000 with stride 228 gives
			// 1028 / 228 = 4 remainder 116, so 5.
			screenMaxCount = (getWidth() + SPACE_HORIZONTAL) % (RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL) == 0 ?
					(getWidth() + SPACE_HORIZONTAL) / (RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL)
					: (getWidth() + SPACE_HORIZONTAL) / (RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL) + 1;

			layoutFlag = false;
			int padH = crouseBackground.getPaddingLeft() + crouseBackground.getPaddingRight();
			int padV = crouseBackground.getPaddingTop() + crouseBackground.getPaddingBottom();
			// The frame is laid out at minus twice its own width and sized to the stub plus its
			// padding; moveCursor's translate then shifts it.
			crouseBackground.layout(crouseBackground.getWidth() * -2, 0, crouseStubView.getMeasuredWidth() + padH, crouseStubView.getMeasuredHeight() + padV);
		}
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEventPreIme(event);
		}

		int direction = 0;
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			direction = View.FOCUS_UP;
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			direction = View.FOCUS_DOWN;
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			direction = View.FOCUS_LEFT;
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			direction = View.FOCUS_RIGHT;
			break;

		default:
			break;
		}

		final View viewFocused = this.findFocus();
		// Consumed even when the focused view's tag is not a RecommendVideo.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			if(viewFocused.getTag() instanceof RecommendVideo){
				RecommendVideo video = (RecommendVideo)viewFocused.getTag();
				playVideo(video);
			}
			return true;
		}

		// Ignore left/right keys repeated within 200ms
		if (System.currentTimeMillis() - priorEventTimestamp <= 200
				&& (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
			return true;
		} else {
			priorEventTimestamp = System.currentTimeMillis();
		}

		if (viewFocused != null && direction == View.FOCUS_DOWN) {
			// Expects the grandparent to be a RecommendView; its focus-down view becomes the next
			// focus target for Down.
			RecommendView parent = (RecommendView) this.getParent().getParent();
			View focusDownView = parent.getFocusDownView();
			if (focusDownView != null) {
				viewFocused.setNextFocusDownId(focusDownView.getId());
			}

			return super.dispatchKeyEventPreIme(event);
		} else if (viewFocused != null && direction != 0 && direction != FOCUS_UP && direction != FOCUS_DOWN) {
			if (mAdapter != null && mAdapter.getCount() > 6) {
				indexSelected = itemPositions.get(viewFocused.getId());

				// End of list or start of list should keep focus
				if ((indexSelected >= mAdapter.getCount() - 1 && direction == View.FOCUS_RIGHT)
						|| (indexSelected == 0 && direction == View.FOCUS_LEFT)) {
					return true;
				}
				// Find the NEXT focus view
				View viewToFocus = viewFocused.focusSearch(direction);
				if (viewToFocus == null) {
					return super.dispatchKeyEventPreIme(event);
				}

				Integer indexToFocus = itemPositions.get(viewToFocus.getId());
				// The next focus view is not an item of this gallery
				if (indexToFocus == null) {
					parentLayout = true;
					return super.dispatchKeyEventPreIme(event);
				}

				int indexNext = indexToFocus.intValue();
				if (indexNext < 0 || indexNext >= ITEM_COUNT) {
					return true;
				}

				boolean shouldScroll = false;
				// Middle point is stride × (screenMaxCount - 1) / 2 + paddingLeft; for 5 columns,
				// stride 228 and padding 50 it is 506. nextItemLeft is the item's left edge minus
				// the scroll target, so a scroll still in flight is counted.
				final int middlePoint = ((RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL) * (screenMaxCount - 1 ) / 2) + paddingLeft;
				int nextItemLeft = viewToFocus.getLeft() - mScroller.getFinalX();

				// Moving right scrolls only when the target is not the last item and its left edge
				// is at or past the middle.
				if (indexNext > indexSelected
						&& indexNext < ITEM_COUNT - 1
						&& nextItemLeft >= middlePoint) {
					shouldScroll = true;
				}

				// Moving left scrolls only when the target is before the middle and its index is
				// below ITEM_COUNT - 3.
				if (indexNext < indexSelected
						&& indexNext < ITEM_COUNT - 3
						&& nextItemLeft < middlePoint) {
					shouldScroll = true;
				}

				if (shouldScroll) {
					if (indexNext <= -1) {
						return true;
					}

					final int tempDirection = direction;
					if (direction == View.FOCUS_LEFT) {
						// A left scroll needs indexNext of 2 or more. A right scroll needs at
						// least 3 items from indexNext to the end; for example, with 14 items,
						// index 11 leaves 3 and scrolls, and index 12 leaves 2 and does not.
						if(indexNext >= 2){
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									scrollByRow(tempDirection);
								}
							}, scrollDelay);
						}
					} else if (direction == View.FOCUS_RIGHT) {
						int countsOnRight = (mAdapter.getCount() - indexNext);
						if (countsOnRight >= 3) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									scrollByRow(tempDirection);
								}
							}, scrollDelay);
						}
					}
				}
			} else {
				return true;
			}
		}else {
			// Reached for Up, or for another key while an item has focus; the focused item is
			// shrunk and its badge hidden.
			if(viewFocused != null){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideBottomBadge(viewFocused);
						scaleItem(viewFocused, null);
					}
				}, 0);
			}
		}

		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Starts from the scroller's final X rather than its current X, so quick presses add up from
	 * the target. A left scroll at final X 0 does nothing, and indexSelected must be in range.
	 */
	private void scrollByRow(int direction) {
		Log.d(TAG, "scrollByRow");
		if (indexSelected >= 0 && indexSelected < ITEM_COUNT) {
			int finalX = mScroller.getFinalX();
			int shifting = (RecItemAdapter.ITEM_WIDTH + SPACE_HORIZONTAL);

			if (direction == View.FOCUS_LEFT && finalX != 0) {
				mScroller.startScroll(mScroller.getFinalX(), 0, -shifting,
						0, scrollDuration);
			} else if (direction == View.FOCUS_RIGHT) {
				mScroller.startScroll(mScroller.getFinalX(), 0, shifting, 0,
						scrollDuration);
			}

			this.invalidate();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		Log.d(TAG, "computeScroll " + mScroller.getCurrX());
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else {
			Log.d(TAG, "scroll finished 2");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * The frame offset matches the scale growth: x_delta = ITEM_WIDTH × 0.1 × 0.5 and y_delta =
	 * ITEM_HEIGHT × 0.1 × 0.2. For example, width 200 gives 10 and height 300 gives 6. The
	 * translate has 0 duration and fill-after, so the frame jumps while the alpha fades in over
	 * 300 ms.
	 */
	private void moveCursor(View viewToFocus) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewToFocus
				.getLayoutParams();
		int x_delta = (int) (RecItemAdapter.ITEM_WIDTH * (SCALE_UP_FACTOR - SCALE_DOWN_FACTOR) * SCALE_PIVOT_X);
		int y_delta = (int) (RecItemAdapter.ITEM_HEIGHT * (SCALE_UP_FACTOR - SCALE_DOWN_FACTOR) * SCALE_PIVOT_Y);
		int leftMargin = p.leftMargin - x_delta - crouseBackground.getPaddingLeft() + paddingLeft;
		int topMargin = p.topMargin - y_delta - crouseBackground.getPaddingTop();

		Animation appearAnimation = new AlphaAnimation(0.0f, 1.0f);
		appearAnimation.setDuration(300);
		appearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view's own alpha multiplies with the animated alpha, so it must be 1 or the
				// fade would stay invisible.
				crouseBackground.setAlpha(1.0f);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		Animation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0F,
				TranslateAnimation.ABSOLUTE,
				leftMargin,
				TranslateAnimation.ABSOLUTE, 0F,
				TranslateAnimation.ABSOLUTE,
				topMargin);
		translateAnimation.setDuration(0);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(appearAnimation);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);

		// The frame starts hidden, and any running animation is cleared, before the new set
		// starts.
		crouseBackground.setAlpha(0.0f);
		crouseBackground.clearAnimation();
		crouseBackground.startAnimation(animationSet);
	}

	/**
	 * Either argument may be null. The old view shrinks from 1.1 to 1.0 over 200 ms and its
	 * reflection fades back in. The new view grows from 1.0 to 1.1 and then calls moveCursor,
	 * while its reflection fades out and becomes GONE. Fill-after keeps each final scale. Both
	 * views are expected to contain the reflection view.
	 */
	private void scaleItem(View viewFocused, final View viewToFocus) {
		if (null != viewFocused) {
			Animation oldAnimation = new ScaleAnimation(
					SCALE_UP_FACTOR,
					SCALE_DOWN_FACTOR,
					SCALE_UP_FACTOR,
					SCALE_DOWN_FACTOR,
					ScaleAnimation.RELATIVE_TO_SELF,
					SCALE_PIVOT_X,
					ScaleAnimation.RELATIVE_TO_SELF,
					SCALE_PIVOT_Y);
			oldAnimation.setDuration(200);

			AnimationSet oldAnimationSet = new AnimationSet(true);
			oldAnimationSet.setInterpolator(new LinearInterpolator());
			oldAnimationSet.addAnimation(oldAnimation);
			oldAnimationSet.setFillEnabled(true);
			oldAnimationSet.setFillAfter(true);

			// The frame is hidden while the old item shrinks, and shown again only by moveCursor
			// for the new item.
			crouseBackground.setAlpha(0.0f);
			viewFocused.startAnimation(oldAnimationSet);

			final View reflection = viewFocused.findViewById(R.id.img_app_recommend_reflection);
			Animation appearAnimation = new AlphaAnimation(0.0f, 1.0f);
			appearAnimation.setDuration(300);
			reflection.setVisibility(View.VISIBLE);
			reflection.startAnimation(appearAnimation);
		}

		if (null != viewToFocus) {
			Animation newAnimation = new ScaleAnimation(
					SCALE_DOWN_FACTOR,
					SCALE_UP_FACTOR,
					SCALE_DOWN_FACTOR,
					SCALE_UP_FACTOR,
					ScaleAnimation.RELATIVE_TO_SELF,
					SCALE_PIVOT_X,
					ScaleAnimation.RELATIVE_TO_SELF,
					SCALE_PIVOT_Y);
			newAnimation.setDuration(200);

			AnimationSet newAnimationSet = new AnimationSet(true);
			newAnimationSet.setInterpolator(new LinearInterpolator());
			newAnimationSet.addAnimation(newAnimation);
			newAnimationSet.setFillEnabled(true);
			newAnimationSet.setFillAfter(true);
			newAnimationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					moveCursor(viewToFocus);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			viewToFocus.startAnimation(newAnimationSet);

			final View reflection2 = viewToFocus.findViewById(R.id.img_app_recommend_reflection);
			Animation disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
			disappearAnimation.setDuration(300);
			disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reflection2.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			reflection2.startAnimation(disappearAnimation);
		}
	}


	@SuppressWarnings("AccessStaticViaInstance")
	private void showBottomBadge(View item){
		final View badgeView = item.findViewById(R.id.rl_recommend_badge);
		TextView tv_scrore = (TextView) item.findViewById(R.id.tv_score);
		if(tv_scrore.getText().length() != 0){
			tv_scrore.setVisibility(View.VISIBLE);
		}
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				View textView = badgeView.findViewById(R.id.recommend_tv_title);
				textView.setSelected(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		badgeView.startAnimation(animation);
		badgeView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("AccessStaticViaInstance")
	private void hideBottomBadge(final View item){
		View badgeView = item.findViewById(R.id.rl_recommend_badge);
		View tv_scrore = item.findViewById(R.id.tv_score);
		if(tv_scrore.getVisibility() == View.VISIBLE){
			tv_scrore.setVisibility(View.GONE);
		}
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		badgeView.startAnimation(animation);

		View recommendTitle = badgeView.findViewById(R.id.recommend_tv_title);
		recommendTitle.setSelected(false);

	}


	/**
	 * Clears all children when the adapter count falls below ITEM_COUNT, for example from 10 to 9,
	 * and then notifies observers. It rebuilds nothing itself, and with a null adapter no observer
	 * is notified.
	 */
	public class AdapterDataSetObservable extends DataSetObservable {

		@Override
		public void notifyChanged() {
			if(mAdapter != null){
				// 数据项减少时清空所有item
				if(mAdapter.getCount() <= ITEM_COUNT - 1){
					clear();
				}
				super.notifyChanged();
			}


		}

		@Override
		public void notifyInvalidated() {
			super.notifyInvalidated();
		}

	}

}
