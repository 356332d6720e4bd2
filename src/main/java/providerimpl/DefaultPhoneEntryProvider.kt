package providerimpl

import android.view.View
import android.widget.TextView
import com.mirelor.R
import com.mirelor.been.Number
import com.mirelor.widget.ViewClickListener
import provider.PhoneEntryProvider

/**
 * A phone entry row: the number, the tip under it when there is one; a tap goes to the listener.
 */
class DefaultPhoneEntryProvider : PhoneEntryProvider {
    override fun provideViewLayout(): Int = R.layout.cell_phone_entry

    override fun show(phone: String, containsPhone: Boolean, containsName: Boolean, clickListener: ViewClickListener,
                      tip: String, containType: Int, itemView: View, number: Number) {
        itemView.findViewById<TextView>(R.id.phone).text = phone
        val tipView = itemView.findViewById<TextView>(R.id.tip)
        tipView.text = tip
        tipView.visibility = if (tip.isBlank()) View.GONE else View.VISIBLE
        itemView.setOnClickListener(clickListener)
    }
}
