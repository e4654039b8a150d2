package com.dalrovo.www.imageloader.core.assist;

/**
 * <em>NONE</em><br />
 * Image won't be decoded with scale<br />
 * <br />
 * <em>NONE_SAFE</em><br />
 * Image won't be decoded with scale but it will shrink that image to reduce memory usage.<br />
 * It's recommended to use this scale type while loading large images because of possible <b>OutOfMemoryError</b>
 * exception.<br />
 * <br />
 * <em>IN_SAMPLE_POWER_OF_2</em><br />
 * Image will be scaled according to given <b>targetSize</b> so that target (required) size must be equals to power of 2
 * of original image size (original image size must be power of 2 too)<br />
 * <br />
 * <em>IN_SAMPLE_INT</em><br />
 * Image will be scaled according to given <b>targetSize</b> so that final image size will be multiples of target size<br />
 * <br />
 * <em>EXACTLY</em><br />
 * Image will be scaled to fit given <b>targetSize</b> value exactly.<br>
 * <br />
 * <em>EXACTLY_STRETCHED</em><br />
 * Image will be scaled that it final size will be equals or bigger to given <b>targetSize</b> with saving last image
 * aspect ratio. Then image will be cropped to fit <b>targetSize</b> value exactly.<br>
 */
public enum ImageScaleType {
    /** Image won't be decoded with scale */
    NONE,
    /** Image won't be decoded with scale but it will shrink that image to reduce memory usage */
    NONE_SAFE,
    /**
     * Image will be scaled according to given <b>targetSize</b> so that target (required) size must be equals to power
     * of 2 of original image size (original image size must be power of 2 too)
     */
    IN_SAMPLE_POWER_OF_2,
    /**
     * Image will be scaled according to given <b>targetSize</b> so that final image size will be multiples of target
     * size
     */
    IN_SAMPLE_INT,
    /** Image will be scaled to fit given <b>targetSize</b> value exactly */
    EXACTLY,
    /**
     * Image will be scaled that it final size will be equals or bigger to given <b>targetSize</b> with saving last
 		* image aspect ratio. Then image will be cropped to fit <b>targetSize</b> value exactly.
	     */
    EXACTLY_STRETCHED;
}
