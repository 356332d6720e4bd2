/*
 * Colors and underlines link text, and on click opens the URL in WebViewActivity.
 */
package com.mirelor.widget

import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.mirelor.ui.activity.WebViewActivity

class SecureWebLinkSpan(private val context: Context, private val url: String, private val linkColor: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebViewActivity.start(
                context as Activity,
                if (!url.startsWith("http")) "https://$url" else url,
                "",
                "")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkColor
        ds.isUnderlineText = true
    }
}
