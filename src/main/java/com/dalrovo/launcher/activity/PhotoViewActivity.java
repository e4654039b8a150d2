/*
 * Shows a full-screen swipeable gallery of the image locations passed in the intent's datas list,
 * starting at the position extra, with an n/total counter in the top right. The view tree is built
 * in code before initData runs, because initData writes into the pager and the counter. The page
 * listener keeps the counter in step, and the inner adapter creates one Glide-loaded ImageView per
 * page.
 */
package com.dalrovo.launcher.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalrovo.launcher.util.UIFactory;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ArrayList<String> imageFiles;

    private ViewPager viewPager;

    private RelativeLayout rlRoot;

    private TextView tvPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rlRoot = new RelativeLayout(this);
        setContentView(rlRoot);
        initView();
        initData();
    }

    private void initView() {
        viewPager = new ViewPager(this);
        rlRoot.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvPosition = new TextView(this);
        tvPosition.setTextColor(0xFFFFFFFF);
        tvPosition.setTextSize(34);
        rlRoot.addView(tvPosition);
        UIFactory.setRelativeLayoutMargin(tvPosition, 0, 20, 20, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private void initData() {
        imageFiles = getIntent().getStringArrayListExtra("datas");
        // With no position extra the first image is shown; the counter is 1-based, so position 2
        // of 5 images reads 3/5.
        int curPosition = getIntent().getIntExtra("position", 0);
        // A null or empty list makes the screen toast and close itself rather than show an empty
        // pager.
        if (imageFiles != null && imageFiles.size() > 0) {
            viewPager.setAdapter(new PhotoPagerAdapter(imageFiles));
            viewPager.addOnPageChangeListener(this);
            viewPager.setCurrentItem(curPosition);
            // Set directly here so the counter is correct before any page change is reported.
            tvPosition.setText((curPosition + 1) + "/" + imageFiles.size());
        } else {
            Toast.makeText(this, "未查找到图片", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tvPosition != null && imageFiles != null) {
            tvPosition.setText((position + 1) + "/" + imageFiles.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates a page view per list entry on demand and removes it when the pager drops it; the
     * page object handed back is the view itself, so isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        List<String> dataList = null;

        PhotoPagerAdapter(List<String> data) {
            dataList = data;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoViewActivity.this);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // CENTER_INSIDE shrinks large images to fit without cropping and leaves smaller ones
            // at their own size; Glide loads asynchronously and cross-fades the image in.
            Glide.with(PhotoViewActivity.this).load(dataList.get(position)).crossFade().into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
