/*
 * Builds a Universal Image Loader configuration and installs it into the global ImageLoader
 * singleton, so initCacheLibrary must run before images are loaded through ImageLoader.
 * getMemoryCache sizes an LRU memory cache from the device memory class. getDiscCache stores files
 * under the shared image cache path.
 */
package com.dalrovo.www.imageloader.cache;

import android.app.ActivityManager;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class CacheConfigurationCustom {

	public static void initCacheLibrary(Context context) {

		// The thread priority works out to Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3, below
		// normal so image work yields to the UI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCache(getMemoryCache(context))
				.diskCache(getDiscCache())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.discCacheFileCount(60)
				.denyCacheImageMultipleSizesInMemory()
				.imageDownloader(new BaseImageDownloader(context))
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs()
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);
	}

	public static LruMemoryCache getMemoryCache(Context context) {

		// Default of 4 MB (4194304 bytes), kept if reading the memory class throws.
		int cacheSize = 4 * 1024 * 1024;

		try {
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// one eighth of the app's memory class, in MB
			int MEMORY_CACHE_SIZE_MB = manager.getMemoryClass() >> 3;
			// A memory class under 8 MB shifts to 0, so 4 MB is used instead. For example, a class
			// of 64 gives 64 >> 3 = 8, which is 8 MB or 8388608 bytes.
			if (MEMORY_CACHE_SIZE_MB == 0) {
				MEMORY_CACHE_SIZE_MB = 4;
			}
			cacheSize = 1024 * 1024 * MEMORY_CACHE_SIZE_MB;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new LruMemoryCache(cacheSize);
	}

	public static DiskCache getDiscCache() {
		// Names each file by the MD5 of its URI and passes no reserve directory.
		return new UnlimitedDiskCache(new File(CacheToolsCustom.ConstantToolCustom.IMAGE_CACHE_PATH), null, new Md5FileNameGenerator());
	}

}
