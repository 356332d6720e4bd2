/*
 * Shows a bottom dialog that lets the user pick one plan change from a ChangePlanListVo and
 * reports the picked ChangePlanVO to an OnItemClickListener2. create() fills the summary area
 * (rule, plan name, cost) from the first entry. It shows the "immediately" and "next" options only
 * for entry types 1 and 2 that are present, and wires each option to a click handler. Tapping an
 * option records that entry's list position in selectedIndex and refreshes the summary from it.
 * Confirm passes changeList[selectedIndex] to the listener and dismisses; cancel only dismisses.
 * The list must hold at least one entry, since create() reads index 0.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.been.ChangePlanListVo
import com.mirelor.been.ChangePlanVO
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OnItemClickListener2

class ChangePlanDialog(
    private val context: Context, private val changePlan: ChangePlanListVo,
    private val listener: OnItemClickListener2<ChangePlanVO>
) {

    /**
     * Set by the two option taps to the tapped entry's position. Confirm returns
     * changeList[selectedIndex].
     */
    private var selectedIndex = 0

    /**
     * Builds and wires the dialog but does not call show(), so the caller decides when it appears.
     */
    @SuppressLint("SetTextI18n")
    fun create(): BottomDialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = BottomDialog(context, R.style.theme_popup_dialog)
        val view = inflater.inflate(R.layout.dialog_change_plan, null)
        dialog.addContentView(view, ViewGroup.LayoutParams(-1, -1))
        val changeList = changePlan.changeList
        view.findViewById<SuperTextView>(R.id.immediately).setDrawableTint(ResourceHelper.getColor(R.color.bit))
        view.findViewById<SuperTextView>(R.id.next).setDrawableTint(ResourceHelper.getColor(R.color.bit))
        // Both option frames start hidden and both indicators start off. The when below turns on
        // the indicator matching the first entry's type, and the loop reveals a frame only for the
        // types actually present.
        view.findViewById<FrameLayout>(R.id.fl_immediately).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.fl_next).visibility = View.GONE
        view.findViewById<SuperTextView>(R.id.immediately).showState = false
        view.findViewById<SuperTextView>(R.id.next).showState = false
        // Only types 1 and 2 are handled. Any other type leaves both indicators off, although the
        // summary still shows the first entry.
        when (changeList.get(0).type) {
            1 -> {
                view.findViewById<SuperTextView>(R.id.immediately).showState = true
            }
            2 -> {
                view.findViewById<SuperTextView>(R.id.next).showState = true
            }
        }
        // A null or empty rule hides the rule text instead of leaving a blank row.
        if (TextUtils.isEmpty(changeList.get(0).rule)) {
            view.findViewById<TextView>(R.id.rule).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.rule).text = changeList.get(0).rule
        }
        view.findViewById<TextView>(R.id.planName).text = changeList.get(0).planName
        // Cost is a dollar sign followed by FormatUtils.formatAmount of payAmount, and both option
        // handlers rebuild it the same way.
        view.findViewById<TextView>(R.id.cost).text =
            "$" + FormatUtils.formatAmount(changeList.get(0).payAmount)
        // If two entries share a type, the later one overwrites the brief text and replaces the
        // click listener, so only that entry can be selected through that option.
        for (vo in changeList) {
            when (vo.type) {
                1 -> {
                    view.findViewById<FrameLayout>(R.id.fl_immediately).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.immediatelyBrief).text = vo.tip
                    view.findViewById<MyTextView>(R.id.immediatelyFace)
                        .setOnClickListener {
                            onImmediatelyClicked(
                                this,
                                view,
                                vo,
                                it
                            )
                        }
                }
                2 -> {
                    view.findViewById<FrameLayout>(R.id.fl_next).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.nextBrief).text = vo.tip
                    view.findViewById<MyTextView>(R.id.nextFace)
                        .setOnClickListener { onNextClicked(this, view, vo, it) }
                }
            }
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { onCancelClicked(dialog, it) }
        // Confirming without tapping an option returns changeList[0], which matches the summary
        // shown at open because selectedIndex starts at 0.
        view.findViewById<MyTextView>(R.id.confirm)
            .setOnClickListener { onConfirmClicked(this, changeList, dialog, it) }
        return dialog
    }

    /**
     * picker is always this dialog instance, passed in by the click lambdas in create().
     */
    private fun onConfirmClicked(picker: ChangePlanDialog, changeList: List<ChangePlanVO>, dialog: BottomDialog, view: View) {
        picker.listener.onItemClick(changeList[picker.selectedIndex])
        dialog.dismiss()
    }

    private fun onCancelClicked(dialog: BottomDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * The index is the position vo holds in the list.
     */
    private fun onImmediatelyClicked(picker: ChangePlanDialog, view: View, vo: ChangePlanVO, it: View) {
        // The lookup uses identity (===), so entries that are equal but distinct still resolve to
        // vo's own position rather than to the first equal entry.
        picker.selectedIndex = picker.changePlan.changeList.indexOfFirst { entry -> entry === vo }
        // Toggles the two indicators so that exactly one shows as selected.
        view.findViewById<SuperTextView>(R.id.immediately).showState = true
        view.findViewById<SuperTextView>(R.id.next).showState = false
        if (TextUtils.isEmpty(vo.rule)) {
            view.findViewById<TextView>(R.id.rule).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.rule).text = vo.rule
        }
        view.findViewById<TextView>(R.id.planName).text = vo.planName
        view.findViewById<TextView>(R.id.cost).text =
            "$" + FormatUtils.formatAmount(vo.payAmount)
    }

    /**
     * Mirrors onImmediatelyClicked with the indicators swapped: next turns on and immediately
     * turns off.
     */
    private fun onNextClicked(picker: ChangePlanDialog, view: View, vo: ChangePlanVO, it: View) {
        picker.selectedIndex = picker.changePlan.changeList.indexOfFirst { entry -> entry === vo }
        view.findViewById<SuperTextView>(R.id.immediately).showState = false
        view.findViewById<SuperTextView>(R.id.next).showState = true
        if (TextUtils.isEmpty(vo.rule)) {
            view.findViewById<TextView>(R.id.rule).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.rule).text = vo.rule
        }
        view.findViewById<TextView>(R.id.planName).text = vo.planName
        view.findViewById<TextView>(R.id.cost).text =
            "$" + FormatUtils.formatAmount(vo.payAmount)
    }
}
