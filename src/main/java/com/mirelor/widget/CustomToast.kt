package com.mirelor.widget

import android.content.Context
import android.widget.Toast

/** A short toast of one message. */
class CustomToast(private val context: Context, private val text: String) {
    fun show() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
