package com.mirelor.widget;

import android.view.MotionEvent;
import android.view.View;

/** Sees the activity's touch events first; returning true consumes the event. */
public interface ViewTouchListener {
    boolean onTouch(MotionEvent ev, View view);
}
