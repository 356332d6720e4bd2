/*
 * Shows a bottom dialog with a non-cyclic wheel over items and reports the chosen position, not
 * the item, to an OnItemClickListener2<Int>. The confirm button's tag carries the selected index.
 * buildDialog seeds it with the starting index and each wheel selection overwrites it, so confirm
 * reads the latest value.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.mirelor.R
import com.mirelor.ui.adapter.ListWheelAdapter
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.OnItemClickListener2

class WheelPickerDialog<T>(
    private val context: Context,
    private var items: List<T>, onItemClickListener: OnItemClickListener2<Int>
) {

    private var listener: OnItemClickListener2<Int>

    init {
        listener = onItemClickListener
    }

    fun buildDialog(index: Int): BottomDialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = BottomDialog(context, R.style.theme_popup_dialog)
        val view = inflater.inflate(R.layout.dialog_wheel_picker, null)
        val btnConfirm = view.findViewById<TextView>(R.id.confirm)
        val wheelView = view.findViewById<WheelView>(R.id.wheelView)
        wheelView.adapter = ListWheelAdapter(items)
        wheelView.setCyclic(false)
        wheelView.currentItem = index
        // Seeding the tag means confirming without scrolling returns the starting index; for
        // example, buildDialog(2) followed by confirm reports 2.
        btnConfirm.tag = index
        btnConfirm.setOnClickListener { onItemClicked(btnConfirm, this, dialog, it) }
        wheelView.setOnItemSelectedListener { bindTag(btnConfirm, it) }
        dialog.addContentView(view, ViewGroup.LayoutParams(-1, -2))
        return dialog
    }

    /**
     * picker is always this instance. The callback runs before the dialog is dismissed.
     */
    private fun onItemClicked(btnConfirm: TextView, picker: WheelPickerDialog<T>, dialog: BottomDialog, view: View) {
        val index = btnConfirm.tag as Int
        picker.listener.onItemClick(index)
        dialog.dismiss()
    }

    private fun bindTag(btnConfirm: TextView, index: Int) {
        btnConfirm.tag = index
    }
}
