package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The SMS button: an OperationHolder whose click listener is set through setClickListener. */
class OperationHolder3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    OperationHolder(context, attrs) {
    fun setClickListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }
}
