/*
 * Supplies the titled row for ProvidedViewProvider and also lets the title be changed later
 * through TitleProvidedView.
 */
package providerdefault

import android.view.View
import android.widget.TextView
import com.mirelor.R
import com.mirelor.widget.ViewClickListener
import provider.ProvidedViewProvider
import providerimpl.TitleProvidedView

/**
 * A row that shows a title; a tap goes to the listener.
 */
class DefaultProvidedView : ProvidedViewProvider, TitleProvidedView {
    override fun provideViewLayout(): Int = R.layout.cell_provided_view

    override fun show(index: Int, title: String, listener: ViewClickListener, itemView: View) {
        // show routes the title through applyTitle, so both paths fill the same R.id.title view.
        applyTitle(title, itemView)
        itemView.setOnClickListener(listener)
    }

    override fun applyTitle(title: String, itemView: View) {
        itemView.findViewById<TextView>(R.id.title).text = title
    }
}
