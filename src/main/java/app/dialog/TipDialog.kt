/*
 * Shows a bottom dialog listing three tip lines from a TipListVO and notifies an optional listener
 * when OK is tapped. setOnOkListener returns this for chaining, and the listener is read only at
 * tap time, so it can be set after buildDialog.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mirelor.R
import com.mirelor.been.TipListVO
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.MyTextView

/**
 * 新提示弹框
 */
class TipDialog(
    private val context: Context,
    private var tipList: TipListVO
) {
    private var onOkListener: DialogInterface.OnClickListener? = null

    /**
     * 构建
     */
    fun buildDialog(): BottomDialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_tip, null)
        val dialog = BottomDialog(context, R.style.theme_popup_dialog)
        dialog.addContentView(view, ViewGroup.LayoutParams(-1, -1))
        val tips = tipList.tipList
        // Reads indices 0 to 2 unconditionally, so tipList must hold at least three entries. Any
        // entries beyond the third are not shown.
        view.findViewById<MyTextView>(R.id.tag1).text = tips.get(0)
        view.findViewById<MyTextView>(R.id.tag2).text = tips.get(1)
        view.findViewById<MyTextView>(R.id.tag3).text = tips.get(2)
        view.findViewById<MyTextView>(R.id.ok).setOnClickListener { onOkClicked(dialog, this, it) }
        return dialog
    }

    /**
     * 点击确定后的回调
     * @param listener DialogInterface.OnClickListener
     */
    fun setOnOkListener(listener: DialogInterface.OnClickListener): TipDialog {
        this.onOkListener = listener
        return this
    }

    /**
     * Dismisses before invoking the listener with BUTTON_POSITIVE. Without a listener, the tap
     * only closes the dialog.
     */
    private fun onOkClicked(dialog: BottomDialog, picker: TipDialog, it: View) {
        dialog.dismiss()
        picker.onOkListener?.let {
            it.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
    }
}
