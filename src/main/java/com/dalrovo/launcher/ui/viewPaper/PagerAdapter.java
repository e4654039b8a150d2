/*
 * Base pager adapter whose getPageSize returns the same fraction as getPageWidth, so overriding
 * getPageWidth also changes getPageSize.
 */
package com.dalrovo.launcher.ui.viewPaper;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public float getPageSize(int position) {
        return getPageWidth(position);
    }
}
