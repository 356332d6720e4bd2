package provider

import android.view.View
import com.mirelor.widget.ViewClickListener

/**
 * The layout of a titled row and how its title is shown.
 */
interface ProvidedViewProvider {
    fun provideViewLayout(): Int

    fun show(index: Int, title: String, listener: ViewClickListener, itemView: View)
}
