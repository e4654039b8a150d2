/*
 * Bitmap helpers for decoding, encoding, saving and transitions. Raw resources can be decoded
 * synchronously, or through RxJava, where DecodeResourceOnSubscribe decodes in RGB_565 and
 * BitmapCallbackSubscriber hands non-null results to a BitmapCallBack. Bitmaps are encoded to JPEG
 * bytes or a file at a quality tied to free heap. A view can cross-fade from its drawing cache to
 * a new bitmap. On the async path, errors are swallowed, so the callback simply never fires.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;

public class BitmapUtil {

	public static byte[] bitmapToByte(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			// Free part of the current heap, cast to int and then divided down to whole megabytes.
			int freeMemory = ((int) Runtime.getRuntime().freeMemory()) / 1024 / 1024;
			Log.d("BitmapUtil", "freeMemory:" + freeMemory);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Always JPEG, so any transparency is lost.
			CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 100;
			// More than 3 MB free gives quality 100, 2 to 3 MB gives 80, and less gives 50.
			// Example: 2 MB free encodes at 80.
			if (freeMemory > 3) {
				quality = 100;
			} else {
				if (freeMemory >= 2) {
					quality = 80;
				} else {
					quality = 50;
				}
			}
			bitmap.compress(format, quality, out);
			return out.toByteArray();
		}
	}

	public static BitmapDrawable getBitmapDrawableFromId(Context context, int drawablId) {
		Bitmap bitmap = getBitmapFromId(context, drawablId);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return bitmapDrawable;
	}

	public static Bitmap getBitmapFromId(Context context, int drawablId) {
		Bitmap bitmap = null;
		try {
			Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			options.inSampleSize = 1;
			InputStream is = context.getResources().openRawResource(drawablId);
			bitmap = BitmapFactory.decodeStream(is, null, options);
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes on each subscription. RGB_565 uses two bytes per pixel and has no alpha.
	 */
	static final class DecodeResourceOnSubscribe implements OnSubscribe<Bitmap> {
		final Context context;
		final int resourceId;

		DecodeResourceOnSubscribe(Context context, int resourceId) {
			this.context = context;
			this.resourceId = resourceId;
		}

		@Override
		public void call(Subscriber<? super Bitmap> child) {
			try {
				Bitmap bitmap = null;
				Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				InputStream is = context.getResources().openRawResource(resourceId);
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				child.onNext(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				// The original exception is only logged; the emitted error carries an empty
				// message.
				child.onError(new Exception(""));
			}
			child.onCompleted();
		}
	}

	/**
	 * Completion and errors are ignored; only a non-null bitmap reaches the callback.
	 */
	static final class BitmapCallbackSubscriber extends Subscriber<Bitmap> {
		final BitmapCallBack bitmapCallBack;

		BitmapCallbackSubscriber(BitmapCallBack bitmapCallBack) {
			this.bitmapCallBack = bitmapCallBack;
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable e) {
		}

		@Override
		public void onNext(Bitmap bitmap) {
			if (bitmap != null) {
				bitmapCallBack.onGetBitmap(bitmap);
			}
		}
	}

	/**
	 * Without a callback, nothing is decoded. Scheduling is whatever RxUtils.defaultSchedulers
	 * applies.
	 */
	public static void getBitmapFromIdAsyc(Context context, int resourceId, BitmapCallBack bitmapCallBack) {
		if (bitmapCallBack != null) {
			Observable.create(new DecodeResourceOnSubscribe(context, resourceId))
					.compose(RxUtils.<Bitmap> defaultSchedulers())
					.subscribe(new BitmapCallbackSubscriber(bitmapCallBack));
		}
	}

	/**
	 * Returns the absolute path written, or null on failure. A null bitmap makes bitmapToByte
	 * return null and the write throw, so that case also returns null.
	 */
	public static String saveImageBitmap(String fileName, Bitmap bitmap) {
		String path = null;
		try {
			byte[] buffer = bitmapToByte(bitmap);
			File newFile = new File(fileName);
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				fos.write(buffer);
			} finally {
				fos.close();
			}
			path = newFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Cross-fades the view background from its current drawing cache to newBitMap over duration
	 * milliseconds; a null new bitmap leaves the view unchanged.
	 */
	public static void setTranslateBitmap(Context context, View imageView, Bitmap newBitMap, int duration) {
		if (newBitMap != null) {
			BitmapDrawable drawable1 = new BitmapDrawable(context.getResources(), imageView.getDrawingCache());// 当前显示的图像信息
			BitmapDrawable drawable2 = new BitmapDrawable(context.getResources(), newBitMap);// 要显示的图像信息
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { drawable1, drawable2 });
			imageView.setBackgroundDrawable(drawable);
			// With cross-fade on, the old layer fades out while the new one fades in, rather than
			// the new one being drawn over it.
			drawable.setCrossFadeEnabled(true);
			drawable.startTransition(duration);
		}

	}

	public interface BitmapCallBack {
		void onGetBitmap(Bitmap bitmap);
	}
}
