/*
 * Feeds a row of recommended videos to a TvBaseAdapter-based view. Each item is a fixed-size
 * poster with a faded mirror image below it. getView reuses the holder stored under a keyed tag
 * and binds the title and score. Three "more" entry types use bundled drawables, and every other
 * entry loads its poster through the image cache. The static createReflectedImage builds the
 * mirror bitmap in both cases, either right away or once the async load completes.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.components.TvBaseAdapter;
import com.dalrovo.launcher.dialog.RecommendVideo;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.www.imageloader.cache.CacheMannagerCustom;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 推荐视频的Adapter
 */
public class RecItemAdapter extends TvBaseAdapter {
    /**
     * All sizes pass through Axis scaling. An item is the poster height plus the reflection height
     * tall, and exactly the poster width wide.
     */
    public static final int POSTER_HEIGHT = Axis.scaleY(388);

    private static final int POSTER_WIDTH = Axis.scaleX(264);

    private static final int REFLECTION_HEIGHT = Axis.scaleX(72);

    public static final int ITEM_HEIGHT = POSTER_HEIGHT + REFLECTION_HEIGHT;// 图标高度

    public static final int ITEM_WIDTH = POSTER_WIDTH;

    public static final int MARGIN_TOP = Axis.scale(70);// 顶部外边距

    public static final int MARGIN_BOTTOM = Axis.scale(40);// 低部边距

    /**
     * The list is held by reference rather than copied, so changes the caller makes to it appear
     * on the next getView.
     */
    private Context mContext;

    private List<RecommendVideo> mixList;

    public RecItemAdapter(Context context, List<RecommendVideo> applist) {
        mContext = context;

        mixList = applist;
    }

    @Override
    public int getCount() {
        return mixList.size();
    }

    @Override
    public Object getItem(int position) {
        return mixList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception during binding is printed, and the possibly unbound view is still
        // returned.
        try {
            final RecommendVideo recommendVideo = mixList.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend_videos, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.rl_app_recommend, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.rl_app_recommend);
            }
            // The plain tag is the video, which RecGallery plays; the holder has a keyed tag.
            convertView.setTag(recommendVideo);
            holder.title.setText(recommendVideo.title);
            // A null score, or the string "0.0" in any letter case, counts as no score and shows
            // an empty label.
            if(recommendVideo.score!= null && !recommendVideo.score.equalsIgnoreCase("0.0")){
                holder.score.setText(recommendVideo.score);
            }else{
                holder.score.setText("");
            }
            if (recommendVideo.type == RecommendVideo.TYPE.MORE_TV) {
                // Each built-in tile decodes its drawable a second time to get a Bitmap it can
                // flip for the reflection.
                holder.imgIcon.setImageResource(R.drawable.moretv);
                Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moretv);
                Bitmap reflectionImage = createReflectedImage(source, REFLECTION_HEIGHT);
                holder.imgIconReflection.setImageBitmap(reflectionImage);
            } else if (recommendVideo.type == RecommendVideo.TYPE.MORE_MOVIE) {
                holder.imgIcon.setImageResource(R.drawable.moremovie);
                Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moremovie);
                Bitmap reflectionImage = createReflectedImage(source, REFLECTION_HEIGHT);
                holder.imgIconReflection.setImageBitmap(reflectionImage);
            } else if (recommendVideo.type == RecommendVideo.TYPE.MORE_GAME) {
                holder.imgIcon.setImageResource(R.drawable.moregame);
                Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moregame);
                Bitmap reflectionImage = createReflectedImage(source, REFLECTION_HEIGHT);
                holder.imgIconReflection.setImageBitmap(reflectionImage);
            } else {
                // Posters for ordinary videos load asynchronously. The reflection is built only in
                // onLoadingComplete, so a failed or cancelled load leaves the reflection view
                // unchanged.
                CacheMannagerCustom.getInstance().loadImage(mixList.get(position).iconPath, holder.imgIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        // The reflection is built in a Runnable posted to a Handler bound to the
                        // thread running this callback, not inside the callback itself.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap reflectionImage = createReflectedImage(bitmap, REFLECTION_HEIGHT);
                                holder.imgIconReflection.setImageBitmap(reflectionImage);
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 创建倒影
     *
     * @param originalImage 原图
     * @param reflectionHeight 倒影高度，不超过原图高度
     * @return 渐变透明的倒影图
     */
    public static Bitmap createReflectedImage(Bitmap originalImage, int reflectionHeight) {

        // Takes the bottom reflectionHeight rows of the image and flips them vertically with a -1
        // y scale. For a 264×388 poster and a height of 72, that is rows 316 to 387, with row 387
        // ending up on top.
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        // Clamping keeps the crop inside the source. A reflection taller than the image becomes
        // the whole image flipped.
        if (reflectionHeight > height)
            reflectionHeight = height;
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - reflectionHeight, width, reflectionHeight,
                matrix, false);
        Bitmap finalReflection = Bitmap.createBitmap(width, reflectionHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalReflection);
        canvas.drawBitmap(reflectionImage, 0, 0, null);
        Paint shaderPaint = new Paint();
        // The gradient runs from alpha 0x70 at the top to 0 at the bottom. DST_IN keeps the drawn
        // pixels scaled by that alpha, so the reflection fades out downward.
        LinearGradient shader = new LinearGradient(0, 0, 0, finalReflection.getHeight() + 1, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.MIRROR);
        shaderPaint.setShader(shader);
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, finalReflection.getHeight(), shaderPaint);
        return finalReflection;
    }


    /**
     * Resizes the inflated views once, when the holder is created, so reused views keep the
     * poster, badge and reflection sizes.
     */
    private class ViewHolder {
        private final RelativeLayout rlTvBackGround;
        private final RelativeLayout mFocusFrame;
        private final ImageView imgIcon;
        private final TextView title;
        private final TextView score;
        private final ImageView imgIconReflection;

        public ViewHolder(View base) {
            RelativeLayout.LayoutParams relyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            base.setLayoutParams(relyParams);

            rlTvBackGround = (RelativeLayout) base.findViewById(R.id.rl_app_recommend);

            // The background area covers only the poster, not the reflection beneath it.
            RelativeLayout.LayoutParams rlBackLp = new RelativeLayout.LayoutParams(POSTER_WIDTH, POSTER_HEIGHT);
            rlTvBackGround.setLayoutParams(rlBackLp);

            mFocusFrame = (RelativeLayout) base.findViewById(R.id.rl_recommend_badge);
            mFocusFrame.getLayoutParams().height = Axis.scale(60);// 名字图标高度
            mFocusFrame.getLayoutParams().width = POSTER_WIDTH;

            imgIcon = (ImageView) base.findViewById(R.id.img_app_recommend_icon);
            imgIcon.getLayoutParams().height = POSTER_HEIGHT;
            imgIcon.getLayoutParams().width = POSTER_WIDTH;

            imgIconReflection = (ImageView) base.findViewById(R.id.img_app_recommend_reflection);
            imgIconReflection.getLayoutParams().height = REFLECTION_HEIGHT;
            imgIconReflection.getLayoutParams().width = POSTER_WIDTH;

            title = (TextView) base.findViewById(R.id.recommend_tv_title);
            title.setTextSize(DensityUtil.scaleSize(30));//文字大小

            score = (TextView) base.findViewById(R.id.tv_score);
            score.setTextSize(DensityUtil.scaleSize(25));//文字大小
        }
    }
}
