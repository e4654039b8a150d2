/*
 * Builds storage paths under the external storage root: a DBLauncher data directory and, inside
 * it, the image cache directory.
 */
package com.dalrovo.www.imageloader.cache;

import android.os.Environment;

public class CacheToolsCustom {

	public static class ConstantToolCustom { // path files are stored in this
		// directory
		
		public static final String DATA_PATH = Environment
				.getExternalStorageDirectory().getPath() + "/DBLauncher/";

		public static final String IMAGE_CACHE_PATH = DATA_PATH
				+ "cache/pics/";
	}

}
