/*
 * Shows a bottom dialog that states a plan's expiry date and notifies an optional listener when OK
 * is tapped. setOnOkListener returns this for chaining and may be called before or after
 * buildDialog, since the listener is read only at tap time.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mirelor.R
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.MyTextView

@SuppressLint("SetTextI18n")
class ExpireDateDialog(
    private val context: Context,
    private var expireDate: String
) {

    private var onOkListener: DialogInterface.OnClickListener? = null

    fun buildDialog(): BottomDialog {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_expire_date, null)
        val dialog = BottomDialog(context, R.style.theme_popup_dialog)
        dialog.addContentView(view, ViewGroup.LayoutParams(-1, -1))
        // The resource string is followed directly by expireDate, with no separator added here.
        view.findViewById<MyTextView>(R.id.details).text =
            ResourceHelper.getString(R.string.str_plan_expires) + expireDate
        view.findViewById<MyTextView>(R.id.ok).setOnClickListener { onOkClicked(dialog, this, it) }
        return dialog
    }

    /**
     * 点击确定后的回调
     * @param listener DialogInterface.OnClickListener
     */
    fun setOnOkListener(listener: DialogInterface.OnClickListener): ExpireDateDialog {
        this.onOkListener = listener
        return this
    }

    /**
     * Dismisses first, then calls the listener with BUTTON_POSITIVE. With no listener set, the tap
     * only dismisses.
     */
    private fun onOkClicked(dialog: BottomDialog, picker: ExpireDateDialog, it: View) {
        dialog.dismiss()
        picker.onOkListener?.let {
            it.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
    }
}
