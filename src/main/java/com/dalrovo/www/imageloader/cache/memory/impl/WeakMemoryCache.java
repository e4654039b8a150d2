package com.dalrovo.www.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** Memory cache with only weak references to {@link Bitmap bitmaps} */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		// Weak references let the garbage collector free a bitmap once nothing else refers to it.
		return new WeakReference<Bitmap>(value);
	}
}
