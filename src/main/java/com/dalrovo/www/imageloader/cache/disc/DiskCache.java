package com.dalrovo.www.imageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Disk cache. Responsible for storing and retrieving {@link java.io.File file}s for incoming URIs */
public interface DiskCache {
	/** Returns root directory of disk cache. Note that this directory can be in the process of update */
	File getDirectory();

	/**
	 * Returns file for incoming URI in the cache
	 * 
	 * @param imageUri
	 *            Incoming URI
	 * @return File of incoming image URI
	 */
	File get(String imageUri);

	/**
	 * Saves incoming data in the disk cache for specified image URI
	 * 
	 * @param imageUri
	 *            Incoming URI
	 * @param imageStream
	 *            Input stream of image data for incoming URI
	 * @param listener
	 *            Listener for saving progress. Listener fires event on image bytes copying for saving in disk cache
	 *            </br> <b>Note:</b> This listener notifies about progress comparing downloaded and saved bytes.
	 * @return <b>true</b> - if image data are successfully saved; <b>false</b> - if image data were not saved.
	 * @throws java.io.IOException
	 *             if some I/O error occurs during writing
	 */
	boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

	/**
	 * Saves incoming data in the disk cache for specified image URI
	 * 
	 * @param imageUri
	 *            Incoming URI
	 * @param bitmap
	 *            Incoming bitmap with which encoded data will be saved
	 * @return <b>true</b> - if image data are successfully saved; <b>false</b> - if image data were not saved.
	 * @throws java.io.IOException
	 *             if some I/O error occurs during writing
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/** Removes {@link java.io.File file} of incoming image URI */
	boolean remove(String imageUri);

	/** Cleans up the cache directory. All files will be deleted. */
	void clear();

	/**
	 * Releases what the cache holds once it is no longer needed. Unlike clear(), it makes no
	 * promise to delete stored files. The explicit public modifier is redundant in an interface
	 * and changes nothing.
	 */
	public void close();
}
