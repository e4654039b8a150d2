/*
 * A single shared instance that starts Universal Image Loader and then shows images through it.
 * init hands the library's setup to CacheConfigurationCustom, and every loadImage call afterwards
 * uses the same display options.
 */
package com.dalrovo.www.imageloader.cache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's image cache: Universal Image Loader, set up by CacheConfigurationCustom.
 */
public class CacheMannagerCustom {
    private static final CacheMannagerCustom instance = new CacheMannagerCustom();
    /**
     * Shared by every load, so each image is kept in both the memory cache and the disk cache.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static CacheMannagerCustom getInstance() {
        return instance;
    }

    /**
     * Call once at start-up, before the first loadImage, so the library is configured when images
     * are requested.
     */
    public void init(Context context) {
        CacheConfigurationCustom.initCacheLibrary(context);
    }

    public void loadImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        // Loading is asynchronous; the listener is told of start, failure and completion as the
        // library reports them.
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }
}
