/*
 * Abstract base for adapters that build views by position; subclasses supply count, item lookup
 * and view creation, and can read the protected index.
 */
package com.dalrovo.launcher.components;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class TvBaseAdapter {
	private DataSetObservable observable;
	protected int gralleryindex;

	public void registerDataSetObservable(DataSetObservable observable) {
		// Replaces any earlier observable, since only one is kept.
		this.observable = observable;
	}

	public void setGralleryindex(int gralleryindex) {
		this.gralleryindex = gralleryindex;
	}

	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	public abstract int getCount();

	public abstract Object getItem(int position);
}
