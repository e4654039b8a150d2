package com.dalrovo.www.imageloader.core.decode;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Provide decode the image to bitmap
 * <br>
 */
public interface ImageDecoder {

    /**
     * Throws IOException when the image source cannot be read.
     */
    Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException;
}
