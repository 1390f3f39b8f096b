/*
 * Contract for a view bound to a ViewPager that receives its page-change callbacks and can move it
 * to a given page.
 */
package com.obvavel.utils;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void notifyDataSetChanged();
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void setCurrentItem(int item);
}
