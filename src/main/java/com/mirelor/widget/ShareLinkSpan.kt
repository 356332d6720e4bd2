/*
 * A clickable text span drawn underlined in the given color. A click starts a system chooser over
 * AppUtils.createShareIntent(), titled with a string resource, from the stored context.
 */
package com.mirelor.widget

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper

class ShareLinkSpan(private val context: Context, url: String, private val linkColor: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        context.startActivity(
            Intent.createChooser(
                AppUtils.createShareIntent(),
                ResourceHelper.getString(2131689754)
            )
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkColor
        ds.isUnderlineText = true
    }
}
