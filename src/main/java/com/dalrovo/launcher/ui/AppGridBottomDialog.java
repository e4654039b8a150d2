/*
 * Bottom-anchored dialog with up to three title buttons, each switching one shared grid adapter to
 * the list in contents at the same index, plus a frame layered over the grid that jumps to the
 * selected grid item and fades in as a focus cursor. setContents must be called before the dialog
 * is shown, since onCreate reads titles and contents.get(0). Choosing an item hands its LaunchBean
 * to the callback, if one is set, and dismisses. The grid stays unfocusable except while DPAD down
 * is pressed on a title, so focus enters the grid only downward from the titles.
 */
package com.dalrovo.launcher.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.ShortCutDialogAdapter;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.view.LauncherItemViewHolder;

import java.util.List;

public class AppGridBottomDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	/**
	 * The tag is ShortCutSettingDialog's simple name, so this dialog's log lines appear under that
	 * name.
	 */
	public static final String TAG = ShortCutSettingDialog.class.getSimpleName();

	private Button btnTitle1;
	private Button btnTitle2;
	private Button btnTitle3;

	private List<String> titles;
	/**
	 * Index i here belongs to title button i+1, so contents needs at least as many lists as there
	 * are visible titles.
	 */
	private List<List<? extends LaunchBean>> contents;
	private GridView gridView;
	private ShortCutDialogAdapter adapter;
	private PopupGridDialogCallback callback;
	private FrameLayout crouseBackground;

	private Context context;
	private Handler handler;

	public interface PopupGridDialogCallback {
		void OnItemSelected(LaunchBean launchBean);
	}

	public AppGridBottomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Only stores references; the views read them in onCreate, so later calls do not change an
	 * already created dialog.
	 */
	public void setContents(List<String> titles, List<List<? extends LaunchBean>> contents) {
		this.titles = titles;
		this.contents = contents;
	}

	public void setCallback(PopupGridDialogCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ken_wei);

		Window window = getWindow();
		// The dialog spans the full width with a scaled height of 480.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, Axis.scaleY(480));

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		// Clears the dim flag so whatever lies behind the dialog is not darkened.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		findViewById(R.id.ll_title).setLayoutParams(
				UIFactory.createRelativeLayoutParams(0, 0, RelativeLayout.LayoutParams.WRAP_CONTENT, 112));
		// One params object is shared by all three buttons: scaled 300 by 60, with 30 of margin on
		// each side.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(Axis.scaleX(300), Axis.scaleX(60));
		titleParams.setMargins(Axis.scaleX(30), 0, Axis.scaleX(30), 0);

		btnTitle1 = (Button) findViewById(R.id.btn_title_1);
		btnTitle1.setTextSize(DensityUtil.scaleSize(32));
		btnTitle1.setLayoutParams(titleParams);
		btnTitle1.setOnFocusChangeListener(this);
		btnTitle1.setOnClickListener(this);
		// A title list with n entries shows only the first n buttons; the rest are GONE, so they
		// take no space.
		btnTitle1.setText(titles.size() >= 1 ? titles.get(0) : "");
		btnTitle1.setVisibility(titles.size() >= 1 ? View.VISIBLE : View.GONE);

		btnTitle2 = (Button) findViewById(R.id.btn_title_2);
		btnTitle2.setTextSize(DensityUtil.scaleSize(32));
		btnTitle2.setLayoutParams(titleParams);
		btnTitle2.setOnFocusChangeListener(this);
		btnTitle2.setOnClickListener(this);
		btnTitle2.setText(titles.size() >= 2 ? titles.get(1) : "");
		btnTitle2.setVisibility(titles.size() >= 2 ? View.VISIBLE : View.GONE);

		btnTitle3 = (Button) findViewById(R.id.btn_title_3);
		btnTitle3.setTextSize(DensityUtil.scaleSize(32));
		btnTitle3.setLayoutParams(titleParams);
		btnTitle3.setOnFocusChangeListener(this);
		btnTitle3.setOnClickListener(this);
		btnTitle3.setText(titles.size() >= 3 ? titles.get(2) : "");
		btnTitle3.setVisibility(titles.size() >= 3 ? View.VISIBLE : View.GONE);

		gridView = (GridView) findViewById(R.id.grid_view);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemSelected");
				if (view != null) {
					// Every grid item view must carry a LauncherItemViewHolder tag. The cursor
					// target is the grid's position plus the icon's offset inside the item.
					LauncherItemViewHolder viewHolder = (LauncherItemViewHolder) view.getTag();
					int del_x = gridView.getLeft() + viewHolder.getIconLeft();
					int del_y = gridView.getTop() + viewHolder.getIconTop();
					moveCursor(del_x, del_y);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.d(TAG, "onNothingSelected");
			}
		});
		// Gaining focus moves the cursor to the item already selected, and losing focus fades the
		// cursor out.
		gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "onFocusChange");
				if (hasFocus) {
					View view = gridView.getSelectedView();
					if (view != null) {
						LauncherItemViewHolder viewHolder = (LauncherItemViewHolder) view.getTag();
						int del_x = gridView.getLeft() + viewHolder.getIconLeft();
						int del_y = gridView.getTop() + viewHolder.getIconTop();
						moveCursor(del_x, del_y);
					}
				} else {
					hideCursor();
				}
			}
		});
		// Starts on the first list, matching btnTitle1, which takes focus at the end of onCreate.
		adapter = new ShortCutDialogAdapter(context, contents.get(0), handler);
		// Starts unfocusable so DPAD keys move between titles. onKeyDown makes it focusable only
		// for DPAD down.
		gridView.setFocusable(false);
		gridView.setAdapter(adapter);
		// A transparent selector, because the moving frame acts as the highlight instead.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setVerticalSpacing(Axis.scale(32));

		crouseBackground = new FrameLayout(getContext());
		crouseBackground.setBackgroundResource(R.drawable.app_carousel_item);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Axis.scale(324), Axis.scale(208));
		crouseBackground.setLayoutParams(param);
		// Stays invisible until moveCursor first fades it in.
		crouseBackground.setAlpha(0f);

		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.dialog_root);
		contentView.addView(crouseBackground);

		handler = new Handler();
		btnTitle1.requestFocus();
	}

	/**
	 * All title backgrounds are cleared first. The focused title gets the shadow and fills the
	 * grid with its list. A title losing focus gets the underline only when no other title holds
	 * focus, so when focus moves down into the grid, the last title stays marked as the current
	 * tab.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		initTitleBackground();
		if (hasFocus) {
			v.setBackgroundResource(R.drawable.carouse_menu_title_shadow);
			switch (v.getId()) {
			case R.id.btn_title_1:
				adapter.updateData(contents.get(0));
				break;
			case R.id.btn_title_2:
				adapter.updateData(contents.get(1));
				break;
			case R.id.btn_title_3:
				adapter.updateData(contents.get(2));
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.btn_title_1:
				if (!btnTitle2.hasFocus() && !btnTitle3.hasFocus())
					btnTitle1.setBackgroundResource(R.drawable.dialog_title_underline);
				break;
			case R.id.btn_title_2:
				if (!btnTitle1.hasFocus() && !btnTitle3.hasFocus())
					btnTitle2.setBackgroundResource(R.drawable.dialog_title_underline);
				break;
			case R.id.btn_title_3:
				if (!btnTitle1.hasFocus() && !btnTitle2.hasFocus())
					btnTitle3.setBackgroundResource(R.drawable.dialog_title_underline);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses, but the method still returns false, so the event also reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		// The focusable flag is set before the default handling runs, so DPAD down can move focus
		// from a title into the grid, while other keys keep focus among the titles.
		if (btnTitle1.hasFocus() || btnTitle2.hasFocus() || btnTitle3.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				gridView.setFocusable(true);
			} else {
				gridView.setFocusable(false);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Switches the grid's data the same way as focus does, but marks the clicked title with
		// the carousel background instead of the shadow.
		initTitleBackground();
		v.setBackgroundResource(R.drawable.app_carousel_item);
		switch (v.getId()) {
		case R.id.btn_title_1:
			adapter.updateData(contents.get(0));
			break;
		case R.id.btn_title_2:
			adapter.updateData(contents.get(1));
			break;
		case R.id.btn_title_3:
			adapter.updateData(contents.get(2));
			break;
		}
	}

	private void initTitleBackground() {
		btnTitle1.setBackgroundColor(0);
		btnTitle2.setBackgroundColor(0);
		btnTitle3.setBackgroundColor(0);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Without a callback, the dialog still dismisses on any item click.
		if (callback != null) {
			LaunchBean launchBean = adapter.getItem(position);
			callback.OnItemSelected(launchBean);
		}
		this.dismiss();
	}

	private void hideCursor() {
		// Fades from 1 to 0 over 300 ms. onAnimationEnd then sets alpha to 0 so the frame stays
		// hidden after the animation ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				crouseBackground.setAlpha(0f);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		crouseBackground.clearAnimation();
		crouseBackground.startAnimation(alphaAnimation);
	}

	private void moveCursor(int del_x, int del_y) {
		// Centre of the frame's current layout position; the translation below is measured from
		// here.
		int origin_x = (crouseBackground.getLeft() + crouseBackground.getRight()) / 2;
		int origin_y = (crouseBackground.getTop() + crouseBackground.getBottom()) / 2;

		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				crouseBackground.setAlpha(1f);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Moves x from 0 to del_x + 146 - origin_x and y from 0 to del_y + 88 - origin_y; for
		// example, a frame laid out 0..324 wide gives origin_x 162, and del_x 400 gives an x shift
		// of 400 + 146 - 162 = 384.
		TranslateAnimation whiteAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, del_x + 146
				- origin_x, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, del_y + 88 - origin_y);
		// Zero duration with fill-after makes the frame jump to the target and stay there while
		// only the alpha fade takes 300 ms.
		whiteAnim.setDuration(0);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(whiteAnim);
		animSet.addAnimation(alphaAnimation);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		// Alpha is reset to 0 before starting, and onAnimationStart sets it to 1, so the combined
		// animation is what fades the frame in from 0.
		crouseBackground.setAlpha(0f);
		crouseBackground.clearAnimation();
		crouseBackground.startAnimation(animSet);
	}
}
