/*
 * A SwipeRefreshLayout whose progress spinner is drawn in the app's primary color, set once in the
 * constructor.
 */
package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mirelor.R

class MySwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : SwipeRefreshLayout(context, attrs) {

    init {

        setColorSchemeColors(context.resources.getColor(R.color.primary))
    }

}
