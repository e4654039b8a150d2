/*
 * Builds and updates the views of one launcher grid cell, which can show an empty placeholder, an
 * internal app, an installed app or a folder of app icons. A static factory adds a background box
 * and a name label to the caller's root view and tags the root with the new holder; the setAs
 * methods then restyle that same cell and record its type in iconType. Folder contents are drawn
 * either into four fixed cells made once, or into up to six cells rebuilt on each call. All
 * holders share the cached background drawables and the two static icon layout params.
 */
package com.dalrovo.launcher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.FolderBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.BitmapUtil;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.www.AppIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances exist only through the static factories, each of which adds views to the given root
 * and stores the holder as the root's tag, so code holding the root view can get the holder back
 * with getTag().
 */
public class LauncherItemViewHolder {


    /**
     * Null for holders built by createFolderIconViewHolder, which creates no single icon view.
     */
    public ImageView icon;
    public LaunchBean launcherItem;

    public RelativeLayout folder;
    // folder是代替icon显示文件夹。tvAppName仍然显示名字
    public View iconBackground;
    public TextView tvAppName;
    /**
     * The four fixed folder cells, filled only by initAppIconInFolder; drawFolderIconEx indexes
     * into it by position 0 to 3.
     */
    public List<ImageView> appIconsInFolder;

    // default(-1)用于占位, folder(0)文件夹，app(1)一般应用，internal(2)内置应用
    private int iconType;
    private Context context;
    private View rootView;

    /**
     * Both params objects are single static instances, so every icon view given one of them shares
     * the same object.
     */
    private static final RelativeLayout.LayoutParams ICON_WIDE_PARAM = new RelativeLayout.LayoutParams(Axis.scaleX(292),
            Axis.scaleY(176));
    private static final RelativeLayout.LayoutParams ICON_DEFAULT_PARAM = new RelativeLayout.LayoutParams(Axis
            .scaleX(120), Axis.scaleY(120));

    static {
        ICON_WIDE_PARAM.addRule(RelativeLayout.CENTER_IN_PARENT);
        ICON_DEFAULT_PARAM.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Loaded once, on the first createIconViewHolder call, and then shared by every holder.
     */
    private static BitmapDrawable FOLDER_BG;
    private static BitmapDrawable APP_BG;

    private LauncherItemViewHolder() {
    }


    /**
     * 一个View大框对应一个ImageView
     */
    public static LauncherItemViewHolder createIconViewHolder(Context context, ViewGroup rootView) {
        // Builds the full cell used by the setAs methods: icon and folder layer sit in the same
        // background box, and the folder layer is added after the icon so it is drawn above it.
        LauncherItemViewHolder viewHolder = new LauncherItemViewHolder();

        viewHolder.context = context;
        viewHolder.rootView = rootView;
        viewHolder.iconType = LaunchBean.TYPE_DEFAULT;

        // 背景
        RelativeLayout iconBackground = createAppIconBackground(context, LaunchBean.TYPE_DEFAULT);
        rootView.addView(iconBackground);

        // 图片
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(ICON_DEFAULT_PARAM);
        icon.setAdjustViewBounds(true);
        iconBackground.addView(icon);

        // 文字
        MarqueeTextView tvAppName = createMarqueeTextView(context);
        rootView.addView(tvAppName);

        // 文件夹
        RelativeLayout rlFolder = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The folder layer fills the background box minus a margin on each side; the four cells
        // are placed inside it.
        layoutParams.setMargins(Axis.scaleY(8), Axis.scaleY(8), Axis.scaleY(8), Axis.scaleY(8));
        rlFolder.setLayoutParams(layoutParams);
        iconBackground.addView(rlFolder);
        viewHolder.folder = rlFolder;
        // The shared backgrounds are loaded before the folder cells, which use APP_BG.
        if (FOLDER_BG == null) {
            FOLDER_BG = BitmapUtil.getBitmapDrawableFromId(context, R.drawable.folder_bg);
        }

        if (APP_BG == null) {
            APP_BG = BitmapUtil.getBitmapDrawableFromId(context, R.drawable.app_default);
        }
        // Needs context and folder already set, since it creates the cells with that context and
        // adds them to folder.
        viewHolder.initAppIconInFolder();

        viewHolder.iconBackground = iconBackground;
        viewHolder.icon = icon;
        viewHolder.tvAppName = tvAppName;
        rootView.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * Marks the cell as an empty slot, so onFocusChange will not start the marquee; the name is
     * hidden rather than removed, keeping the layout unchanged.
     */
    public void setAsDefault() {
        iconType = LaunchBean.TYPE_DEFAULT;

        iconBackground.setBackgroundResource(R.drawable.bg_home_top_item_def);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.bg_home_top_item_add);
        tvAppName.setVisibility(View.INVISIBLE);
        folder.setVisibility(View.INVISIBLE);
    }

    /**
     * Internal apps get no box background and a wide icon of 292 by 176 units, the size of the
     * whole box.
     */
    public void setAsInternalApp(int iconResId, String appName) {
        iconType = LaunchBean.TYPE_INTERNAL;

        iconBackground.setBackgroundResource(0);
        icon.setLayoutParams(ICON_WIDE_PARAM);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(iconResId);
        folder.setVisibility(View.INVISIBLE);
        tvAppName.setVisibility(View.VISIBLE);
        tvAppName.setText(appName);
        setAppIcon(iconResId);
    }

    /**
     * Shows the bean's bundled icon at once, and passes the package name so AppIcon can be asked
     * for an icon for that package.
     */
    public void setAsApp(AppBean app, Handler handler) {
        iconType = LaunchBean.TYPE_APP;

        iconBackground.setBackground(FOLDER_BG);
        icon.setVisibility(View.VISIBLE);
        folder.setVisibility(View.INVISIBLE);
        tvAppName.setVisibility(View.VISIBLE);
        tvAppName.setText(app.label);
        loadAppIcon(app.getIcon(), app.getPkg(), handler);
    }

    public void setAsApp(String packageName, String appName, Drawable icon, Handler handler) {
        iconType = LaunchBean.TYPE_APP;

        iconBackground.setBackground(FOLDER_BG);
        this.icon.setVisibility(View.VISIBLE);
        folder.setVisibility(View.INVISIBLE);
        tvAppName.setVisibility(View.VISIBLE);
        tvAppName.setText(appName);
        loadAppIcon(icon, packageName, handler);
    }

    /**
     * Hides the single icon and shows the folder layer; needs a holder from createIconViewHolder,
     * because drawFolderIconEx reads appIconsInFolder.
     */
    public void setAsFolder(String folderName, FolderBean folderBean, Handler handler) {
        iconType = LaunchBean.TYPE_FOLDER;

        iconBackground.setBackground(FOLDER_BG);
        icon.setVisibility(View.INVISIBLE);
        tvAppName.setVisibility(View.VISIBLE);
        tvAppName.setText(folderName);
        folder.setVisibility(View.VISIBLE);

        drawFolderIconEx(folderBean.appsInFolder, handler);
    }

    /**
     * Holders from this factory get no folder layer and no folder cells, so folder and
     * appIconsInFolder stay null; setAsDefault, setAsInternalApp, the setAsApp methods and
     * setAsFolder all dereference folder, and setAsFolder also reads appIconsInFolder.
     */
    public static LauncherItemViewHolder createAppIconViewHolder(Context context, ViewGroup rootView) {
        LauncherItemViewHolder viewHolder = new LauncherItemViewHolder();

        viewHolder.context = context;
        viewHolder.rootView = rootView;
        viewHolder.iconType = LaunchBean.TYPE_APP;

        RelativeLayout rlTopIconBg = createAppIconBackground(context, LaunchBean.TYPE_APP);

        ImageView imgAppIcon = createAppIcon(context);
        rlTopIconBg.addView(imgAppIcon);
        rootView.addView(rlTopIconBg);

        MarqueeTextView tvAppName = createMarqueeTextView(context);
        rootView.addView(tvAppName);

        viewHolder.icon = imgAppIcon;
        viewHolder.iconBackground = rlTopIconBg;
        viewHolder.tvAppName = tvAppName;
        rootView.setTag(viewHolder);
        return viewHolder;
    }


    /**
     * Builds a folder-only cell with no single icon; its folder layer is empty until
     * drawFolderIcon fills it.
     */
    public static LauncherItemViewHolder createFolderIconViewHolder(Context context, ViewGroup rootView) {
        LauncherItemViewHolder viewHolder = new LauncherItemViewHolder();

        viewHolder.context = context;
        viewHolder.rootView = rootView;
        viewHolder.iconType = LaunchBean.TYPE_FOLDER;

        RelativeLayout rlTopIconBg = createAppIconBackground(context, LaunchBean.TYPE_FOLDER);

        RelativeLayout rlFolder = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(Axis.scaleY(8), Axis.scaleY(8), Axis.scaleY(8), Axis.scaleY(8));
        rlFolder.setLayoutParams(layoutParams);
        rlTopIconBg.addView(rlFolder);
        rootView.addView(rlTopIconBg);

        MarqueeTextView title = createMarqueeTextView(context);
        rootView.addView(title);

        viewHolder.folder = rlFolder;
        viewHolder.iconBackground = rlTopIconBg;
        viewHolder.tvAppName = title;
        rootView.setTag(viewHolder);

        return viewHolder;
    }

    private static ImageView createAppIcon(Context context) {
        ImageView icon = new ImageView(context);
        icon.setBackgroundColor(Color.TRANSPARENT);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(ICON_DEFAULT_PARAM);
        return icon;
    }

    /**
     * The box is 292 by 176 units, centred horizontally and 16 units below the top of the root;
     * TYPE_INTERNAL and other types get no background here.
     */
    private static RelativeLayout createAppIconBackground(Context context, int icontype) {
        RelativeLayout rlTopIconBg = new RelativeLayout(context);
        RelativeLayout.LayoutParams iconBackgroundParams = new RelativeLayout.LayoutParams(Axis.scale(292), Axis
                .scale(176));
        iconBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconBackgroundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconBackgroundParams.setMargins(0, Axis.scale(16), 0, 0);
        rlTopIconBg.setLayoutParams(iconBackgroundParams);
        if (icontype == LaunchBean.TYPE_DEFAULT) {
            rlTopIconBg.setBackgroundResource(R.drawable.bg_home_top_item_def);
        } else if (icontype == LaunchBean.TYPE_FOLDER) {
            // Uses whatever FOLDER_BG holds at this moment, since the static field is assigned
            // only inside createIconViewHolder.
            rlTopIconBg.setBackground(FOLDER_BG);
        } else if (icontype == LaunchBean.TYPE_APP) {
            rlTopIconBg.setBackground(FOLDER_BG);
        }
        // Every box gets the same id, so ids are only unique within one root view.
        rlTopIconBg.setId(R.id.iv_top_item_bg);
        return rlTopIconBg;
    }


    /**
     * Switches the icon to the wide params, so the icon takes the box size instead of 120 by 120.
     */
    public void setAppIcon(int resId) {
        icon.setLayoutParams(ICON_WIDE_PARAM);
        icon.setImageResource(resId);
    }


    /**
     * The given drawable is shown right away; the AppIcon call receives the same view, the handler
     * and the wide params.
     */
    public void loadAppIcon(Drawable drawable, String packageName, Handler handler) {
        icon.setImageDrawable(drawable);
        AppIcon.getInstance().loadIconByPackageName(packageName, icon, handler, ICON_WIDE_PARAM);
    }


    /**
     * Lays out a two by two grid of 110 by 67 cells. For example k=0 gives x=18, y=8; k=1 gives
     * x=18+110+18=146, y=8; k=2 gives x=18, y=8+67+8=83; k=3 gives x=146, y=83.
     */
    private void initAppIconInFolder() {
        folder.removeAllViews();
        int x = 0;
        int y = 0;
        int marginX = 18;
        int marginY = 8;
        int width = 110;
        int height = 67;

        appIconsInFolder = new ArrayList<>();

        for (int k = 0; k < 4; k++) {
            if (k % 2 == 0) {
                x = marginX;
            }
            if (k % 2 == 1) {
                x = marginX + width + 18;
            }
            if (k <= 1) {
                y = marginY;
            }
            if (k > 1 && k <= 3) {
                y = marginY + height + 8;
            }
            ImageView folderIcon = new ImageView(context);
            folderIcon.setLayoutParams(UIFactory.createRelativeLayoutParams(x, y, width, height));
            folderIcon.setBackground(APP_BG);
            folderIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            folder.addView(folderIcon);
            appIconsInFolder.add(folderIcon);
        }
    }


    /**
     * Reuses the four cells instead of building views: for a list of two apps, cells 0 and 1 show
     * icons and cells 2 and 3 turn invisible; apps past the fourth are not drawn, and an empty
     * list hides all four.
     */
    public void drawFolderIconEx(List<AppBean> folderList, Handler handler) {
        for (int i = 0; i < 4; i++) {
            if (i < folderList.size()) {
                appIconsInFolder.get(i).setVisibility(View.VISIBLE);
                appIconsInFolder.get(i).setImageDrawable(folderList.get(i).icon);
                AppIcon.getInstance().loadIconByPackageName(folderList.get(i).pkg, appIconsInFolder.get(i),
                        handler, null);
            } else {
                appIconsInFolder.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 在大框内创建最多6个小框，每个小框放一个文件夹内app icon
     */
    public void drawFolderIcon(List<AppBean> folderList, Handler handler) {
        // Unlike drawFolderIconEx this clears the folder layer and makes new views each time, so
        // it also works for holders from createFolderIconViewHolder.
        folder.removeAllViews();
        int x = 0;
        int y = 0;
        int marginX = 18;
        int marginY = 8;
        int width = 110;
        int height = 67;

        // Reads at most the first six apps, two to a row in three rows.
        for (int i = 0; i < folderList.size() && i < 6; i++) {
            if (i % 2 == 0) {
                x = marginX;
            }
            if (i % 2 == 1) {
                x = marginX + width + 18;
            }
            if (i <= 1) {
                y = marginY;
            }
            if (i > 1 && i <= 3) {
                y = marginY + height + 8;
            }
            // Apps 4 and 5 form a third row: y=8+2*(67+8)=158, with x=18 for i=4 and x=146 for
            // i=5.
            if (i > 3) {
                y = marginY + 2 * (height + 8);
            }
            ImageView folderIcon = new ImageView(context);
            folderIcon.setLayoutParams(UIFactory.createRelativeLayoutParams(x, y, width, height));
            folderIcon.setBackgroundResource(R.drawable.app_default);
            folderIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            folderIcon.setImageDrawable(folderList.get(i).icon);
            AppIcon.getInstance().loadIconByPackageName(folderList.get(i).pkg, folderIcon, handler, null);
            folder.addView(folderIcon);
        }
    }


    public void setTitle(String title) {
        tvAppName.setText(title);
    }


    /**
     * Adds the box offset to the root's own offset, giving the box's left edge in the root's
     * parent; a root at 100 with the box at 40 gives 140.
     */
    public int getIconLeft() {
        return rootView.getLeft() + iconBackground.getLeft();
    }

    public int getIconTop() {
        return rootView.getTop() + iconBackground.getTop();
    }


    /**
     * Placeholder cells keep their label state untouched; other cells scroll the name while
     * focused and cut it with an ellipsis otherwise.
     */
    public void onFocusChange(boolean hasFocus) {
        if (iconType == LaunchBean.TYPE_DEFAULT) {
            return;
        }
        if (hasFocus) {
            tvAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee repeat forever while focused.
            tvAppName.setMarqueeRepeatLimit(-1);
        } else {
            tvAppName.setEllipsize(TextUtils.TruncateAt.END);
            tvAppName.setMarqueeRepeatLimit(0);
        }
    }


    public int getIconType() {
        return iconType;
    }


    /**
     * Every label gets the same id; setSingleLine is needed because a TextView marquee only
     * scrolls on a single line.
     */
    public static MarqueeTextView createMarqueeTextView(Context context) {
        MarqueeTextView marqueeTextView = new MarqueeTextView(context);
        marqueeTextView.setId(R.id.iv_top_index_name);
        marqueeTextView.setTextSize(DensityUtil.scaleSize(30));
        marqueeTextView.setMaxWidth(Axis.scale(200));
        marqueeTextView.setTextColor(0xFFEEEEEE);
        marqueeTextView.setSingleLine();
        marqueeTextView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // In unscaled units the 196 top margin is past the box's 16 margin plus its 176 height,
        // 192, so the name sits under the box.
        textParams.setMargins(Axis.scaleY(16), Axis.scaleY(196), Axis.scaleY(16), 0);
        marqueeTextView.setLayoutParams(textParams);

        return marqueeTextView;
    }

}
