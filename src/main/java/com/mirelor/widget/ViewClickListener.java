package com.mirelor.widget;

import android.view.View;

/** Click callback that rows, list items and dialog entries hand to their views. */
public interface ViewClickListener extends View.OnClickListener {
}
