package com.dalrovo.www.imageloader.core.assist;

import android.widget.ImageView;

/**
 * Image scale type for {@link android.view.View View}. Determines how image will be scaled to display in View.<br />
 * <br />
 * <b>Note:</b> All scale types may decrease memory usage only if
 * {@link android.graphics.BitmapFactory.Options#inSampleSize inSampleSize} will be set properly.
 */
public enum ViewScaleType {

	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) to fit in the layout dimensions, while
	 * decreasing image layout dimensions to match image aspect ratio.
	 */
	FIT_INSIDE,

	/** Scale the image uniformly (maintain the mBitmaps's aspect ratio) so both dimensions (width and height)
	 * of the image will be equal to or larger than the corresponding dimension of the view (minus padding). The mBitmaps
	 * is then centered in the view. */
	CROP;

	/**
	 * Defines appropriate scale type for incoming {@link android.view.View View}
	 * @param imageView View which will display bitmap of defining scale type
	 * @return Scale type which is appropriate for incoming View
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// imageView must not be null, because its scale type is read directly.
		switch (imageView.getScaleType()) {
            // Scale types that keep the whole image inside the view map to FIT_INSIDE.
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;

            // MATRIX, CENTER and any scale type not listed above all fall back to CROP.
            case MATRIX:
            case CENTER:
            case CENTER_CROP:
            default:
                return CROP;

		}
	}
}
