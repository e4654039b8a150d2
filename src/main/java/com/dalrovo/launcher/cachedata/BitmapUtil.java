/*
 * Converts drawables to PNG bytes and caches them as files in the app's files directory, one per
 * home index, then decodes them back into drawables. Null passes through each step as null, so a
 * missing or non-bitmap icon ends with nothing written.
 */
package com.dalrovo.launcher.cachedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Returns null for null, so a failed decode yields no drawable.
     */
    private static Drawable bitmap2Drawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(bitmap);
    }

    public static byte[] bitmapToByte(Bitmap bm) {
        if (bm == null)
            return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Only a BitmapDrawable carries a bitmap to return; any other drawable kind, such as a color
     * drawable, gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public static byte[] drawableToByte(Drawable drawable) {
        return bitmapToByte(drawableToBitmap(drawable));
    }

    /**
     * Writes the bytes to the named file in the files directory; null bytes write nothing.
     */
    public static void put(String bitmapName, byte[] value, Context context) {
        if (value == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), bitmapName));
            out.write(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveIndexIcon(int index, Drawable drawable, Context context) {
        put("index" + index, drawableToByte(drawable), context);
    }

    /**
     * Reads the file that saveIndexIcon wrote, where for example index 3 maps to the file index3.
     * A missing or unreadable file decodes to null.
     */
    public static Drawable getIndexIcon(Context context, int index) {
        return bitmap2Drawable(BitmapFactory.decodeFile(new File(context.getFilesDir(), "index" + index).getAbsolutePath()));
    }
}
