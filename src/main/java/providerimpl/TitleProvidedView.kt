package providerimpl

import android.view.View

/**
 * A row provider whose title can be changed after the row is shown.
 */
interface TitleProvidedView {
    fun applyTitle(title: String, itemView: View)
}
