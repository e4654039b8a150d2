/*
 * Read and set the item size a cursor view frames.
 */
package com.dalrovo.launcher.view;

public interface CursorViewCallback {
	public void setItemWidth(int itemWidth);
	public int getItemWidth();
	public void setItemHeight(int itemHeight);
	public int getItemHeight();
}
