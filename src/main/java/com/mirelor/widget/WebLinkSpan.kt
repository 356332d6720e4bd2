/*
 * Colors and underlines link text, and on click passes the URL to AppUtils.openBrowser.
 */
package com.mirelor.widget

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.mirelor.utils.AppUtils

class WebLinkSpan(private val context: Context, private val url: String, private val linkColor: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        AppUtils.openBrowser(context, if (!url.startsWith("http") && !url.startsWith("https")) "http://$url" else url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkColor
        ds.isUnderlineText = true
    }
}
