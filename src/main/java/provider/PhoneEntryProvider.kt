package provider

import android.view.View
import com.mirelor.been.Number
import com.mirelor.widget.ViewClickListener

/**
 * The layout of a phone entry row and how a number is shown in it.
 */
interface PhoneEntryProvider {
    fun provideViewLayout(): Int

    fun show(phone: String, containsPhone: Boolean, containsName: Boolean, clickListener: ViewClickListener,
             tip: String, containType: Int, itemView: View, number: Number)
}
