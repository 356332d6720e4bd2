/*
 * Saves the drawable shown by the first image in the given strip, passing the message's whole
 * media field and the holder's activity to ImageSaver. The first child must be an ImageView, or
 * the cast throws.
 */
package com.mirelor.ui.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.utils.ImageSaver
import com.mirelor.widget.ViewClickListener

class SaveImageListener(
    private val layout: LinearLayout,
    private val data: MessageVO,
    private val viewHolder: MessageViewHolder
) : ViewClickListener {
    override fun onClick(v: View?) {
        val imageView = layout.getChildAt(0) as ImageView
        val drawable = imageView.drawable
        ImageSaver.saveDrawableByPath(drawable, data.media, viewHolder.activity)
    }
}
