/*
 * Shows a given hint text in a dialog with agree and disagree buttons. create() inflates the
 * layout, fills in the text, wires both buttons and returns the dialog without showing it. Both
 * buttons record the hint as shown through UserSettingsStore before dismissing. Only agree also
 * calls AppUtils.handleHintAgree with the owning activity.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dao.manager.UserSettingsStore
import com.mirelor.R
import com.mirelor.utils.AppUtils
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.MyTextView

class HintDialog(private val activity: Activity, private val hint: String) {

    /**
     * The order is: record the hint as shown, then run the agree handling, then dismiss.
     */
    private fun onConfirmClick(hintDialog: HintDialog, dialog: BottomDialog, view: View?) {
        UserSettingsStore.markHintShown()
        AppUtils.handleHintAgree(hintDialog.activity)
        dialog.dismiss()
    }

    /**
     * Disagreeing still records the hint as shown, so declining is remembered the same way as
     * agreeing.
     */
    private fun onCancelClick(dialog: BottomDialog, view: View) {
        UserSettingsStore.markHintShown()
        dialog.dismiss()
    }

    fun create(): BottomDialog {
        val inflater = activity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val dialog = BottomDialog(activity)
        val layout = inflater.inflate(R.layout.dialog_hint, null)
        dialog.addContentView(
            layout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val msgText = layout.findViewById<TextView>(com.mirelor.R.id.text)
        val tvAgree = layout.findViewById<MyTextView>(R.id.tv_agree)
        val tvDisagree = layout.findViewById<MyTextView>(R.id.tv_disagree)
        msgText.text = hint
        tvAgree.setOnClickListener { view: View? -> onConfirmClick(this, dialog, view) }
        tvDisagree.setOnClickListener { view: View -> onCancelClick(dialog, view) }
        return dialog
    }
}
