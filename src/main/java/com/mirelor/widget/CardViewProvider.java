package com.mirelor.widget;

import android.view.View;

/** Pages of a card pager, for PageScaleListener to scale while the pager scrolls. */
public interface CardViewProvider {
    float getScale();

    int getCount();

    View getPageView(int position);
}
