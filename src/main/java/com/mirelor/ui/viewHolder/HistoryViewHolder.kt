/*
 * Binds one call-history record into a row: the other party's number with a direction icon, a
 * price cell, a time, and a description of the counterpart, duration and tariff plan. A tap posts
 * the number as a CallHistoryEvent on EventBus, then calls back on the activity. A long press
 * opens a popup menu at the touch point, and its first item depends on whether the number is
 * already among the cached numbers. Each menu action is confirmed in a dialog, then reported to
 * the owning list through ItemListEditor. The price view's initial gravity and spacing are kept so
 * every bind can restore them.
 */
package com.mirelor.ui.viewHolder

import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.Call
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.ListItem
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.RoundedBackgroundSpan
import com.mirelor.widget.ViewClickListener
import app.dialog.MessageDialogBuilder
import app.dialog.PopupMenuBuilder
import app.event.CallHistoryEvent
import org.greenrobot.eventbus.EventBus
import recyclerbase.BaseViewHolder

class HistoryViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {
    /**
     * These three values are read from the freshly inflated layout before any bind changes them.
     * bindCall writes them back first, so a recycled holder that last showed a two-line price does
     * not keep centred gravity or wider spacing.
     */
    private val defaultPriceGravity = itemView.findViewById<TextView>(R.id.price).gravity
    private val defaultPriceSpacingExtra = itemView.findViewById<TextView>(R.id.price).lineSpacingExtra
    private val defaultPriceSpacingMultiplier = itemView.findViewById<TextView>(R.id.price).lineSpacingMultiplier

    fun bindCall(call: Call, listener: ItemListEditor<Call>) {
        LogUtils.w(call)
        // Only the exact string "in" counts as incoming; any other direction value is treated as
        // outgoing.
        val incoming = call.direction == "in"
        val icon = ResourceHelper.getDrawable2(if (incoming) R.drawable.im_contact_history_incoming else R.drawable.im_contact_history_outgoing)
        // setCompoundDrawables draws the drawable at its own bounds, so the bounds are set to a
        // square of that dimension first.
        icon.setBounds(0, 0, ResourceHelper.getDimen(2131165229), ResourceHelper.getDimen(2131165229))
        // The number field shows the other party: srcNum for an incoming call, destNum for an
        // outgoing one.
        containerView.findViewById<TextView>(R.id.number).text = if (incoming) call.srcNum else call.destNum
        containerView.findViewById<TextView>(R.id.number).setCompoundDrawables(null, null, icon, null)
        // Type 0 shows the price alone. Types 1 and 2 add a second line with a label. Any other
        // type value shows no price.
        containerView.findViewById<TextView>(R.id.price).gravity = defaultPriceGravity
        containerView.findViewById<TextView>(R.id.price).setLineSpacing(defaultPriceSpacingExtra, defaultPriceSpacingMultiplier)
        if (call.type == 0) {
            containerView.findViewById<TextView>(R.id.price).text = "$" + FormatUtils.formatPrice(call.charge.toString())
        } else if (call.type == 1) {
            containerView.findViewById<TextView>(R.id.price).gravity = Gravity.CENTER
            containerView.findViewById<TextView>(R.id.price).setLineSpacing(ResourceHelper.getDimen(2131165258).toFloat(), 1.2f)
            val playTrial = ResourceHelper.getString2(R.string.call_trial)
            val text = "$" + FormatUtils.formatPrice(call.charge.toString()) + "\n" + playTrial
            val spannableString = SpannableString(text)
            // Both spans start at the label's index, so they cover only the second line and the
            // price line keeps the view's own size and colour. For example, if the price part plus
            // newline takes 6 characters, the spans run from index 6 to the end.
            spannableString.setSpan(RoundedBackgroundSpan(R.color.color_999999, R.color.white), text.indexOf(playTrial), text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimen(2131165187)), text.indexOf(playTrial), text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            containerView.findViewById<TextView>(R.id.price).text = spannableString
        } else if (call.type == 2) {
            containerView.findViewById<TextView>(R.id.price).gravity = Gravity.CENTER
            containerView.findViewById<TextView>(R.id.price).setLineSpacing(ResourceHelper.getDimen(2131165258).toFloat(), 1.2f)
            val playFree = ResourceHelper.getString2(R.string.call_free_call)
            val text = "$" + FormatUtils.formatPrice(call.charge.toString()) + "\n" + playFree
            val spannableString = SpannableString(text)
            spannableString.setSpan(RoundedBackgroundSpan(R.color.color_999999, R.color.white), text.indexOf(playFree), text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimen(2131165187)), text.indexOf(playFree), text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            containerView.findViewById<TextView>(R.id.price).text = spannableString
        } else {
            containerView.findViewById<TextView>(R.id.price).text = ""
        }
        containerView.findViewById<TextView>(R.id.time).text = FormatUtils.formatTime(call.bilingTime)
        // First line is the direction label and the number that the number field does not show:
        // destNum for incoming, srcNum for outgoing. Second line replaces {value} with
        // billingDuration divided by 60 plus the minute word, so 180 gives "3 " and that word.
        var c = StringBuilder(ResourceHelper.getString2(if (incoming) R.string.call_incoming_call_to else R.string.call_call_to)).append(": ").append(if (incoming) call.destNum else call.srcNum).append("\n" + ResourceHelper.getString(R.string.call_duration).replace("{value}", "${call.billingDuration / 60} " + ResourceHelper.getString(R.string.minute)))
        val phoneplan = ResourceHelper.getString2(R.string.call_phone_plan)
        var name: String?
        var tariffColor: Int
        // Tariff ids 114 and 116 each get their own name and colour; any other id gets the
        // standard name. Each name has the phone-plan label removed, because the label is already
        // written before the colon.
        when (call.tariffId) {
            114 -> {
                name = ResourceHelper.getString2(R.string.call_callingplan_bundle).replace(phoneplan, "")
                tariffColor = Color.parseColor("#41BF6D")
            }
            116 -> {
                name = ResourceHelper.getString2(R.string.call_humannty_bundle).replace(phoneplan, "")
                tariffColor = Color.parseColor("#41D2DC")
            }
            else -> {
                name = ResourceHelper.getString2(R.string.call_standard).replace(phoneplan, "")
                tariffColor = Color.parseColor("#4169E1")
            }
        }
        c = c.append("\n").append(phoneplan).append(": ").append(name)
        val spannableString = SpannableString(c)
        // The tariff line is appended last, so lastIndexOf finds its colon. The colour span then
        // starts at the following space and covers the tariff name to the end.
        spannableString.setSpan(ForegroundColorSpan(tariffColor), c.lastIndexOf(": ") + 1, c.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        containerView.findViewById<TextView>(R.id.content).text = spannableString
        containerView.findViewById<OperationHolder>(R.id.holder).setOnClickListener { view -> onCallClicked(call, incoming, view) }
        containerView.findViewById<OperationHolder>(R.id.holder).setLongClickListener { view -> onCallLongClicked(call, view, listener) }
    }

    /**
     * Calls are ignored when srcNum is "Anonymous", whatever their direction. Otherwise the event
     * carries the other party's number and the matching country code, then onBackPressed runs on
     * the activity.
     */
    private fun onCallClicked(call: Call, incoming: Boolean, view: View) {
        LogUtils.w(call)
        if (call.srcNum == "Anonymous") return
        EventBus.getDefault().post(CallHistoryEvent(if (incoming) call.srcNum else call.destNum, if (incoming) call.srcCountryCode else call.destCountryCode))
        activity.onBackPressed()
    }

    /**
     * Returns true on both paths, so the long press is consumed. The popup is placed with six
     * values: the view's left and top in window coordinates, its right and bottom from the
     * measured size, then the holder's last touch point.
     */
    private fun onCallLongClicked(call: Call, view: View, listener: ItemListEditor<Call>): Boolean {
        val values = IntArray(2)
        view.getLocationInWindow(values)
        val numbers = PingMeApplication.mApp.cacheDaoManager.numbers
        val s = if (call.direction == "in") call.srcNum else call.destNum
        // The number is normalized before the check. The test is substring containment, so a
        // cached entry that merely contains the normalized number, such as one with extra prefix
        // digits, counts as known.
        val phone = PhoneUtils.normalizePhoneNumber(s)
        // check phone contains
        val f = numbers.any { it.contains(phone) }
        // A known number offers edit and delete; an unknown one offers add and delete.
        if (f) {
            PopupMenuBuilder(activity)
                    .setLocation(intArrayOf(values[0], values[1], values[0] + view.measuredWidth, values[1] + view.measuredHeight, containerView.findViewById<OperationHolder>(R.id.holder).touchX, containerView.findViewById<OperationHolder>(R.id.holder).touchY))
                    .addItem(ListItem(R.string.history_edit_number, ViewClickListener {
                        // The chosen action runs from the dialog's negative button, while the
                        // positive button only cancels.
                        MessageDialogBuilder(activity)
                                .setMessageRes(R.string.edit_number_with_message)
                                .setNegativeButton(R.string.history_edit_number, DialogInterface.OnClickListener { dialog, _ ->
                                    listener.setItem(position, call)
                                    dialog.dismiss()
                                }, false)
                                .setPositiveButton(com.mirelor.R.string.cancel)
                                .create()
                                .show()
                    }, false))
                    .addItem(ListItem(R.string.call_delete, ViewClickListener {
                        MessageDialogBuilder(activity)
                                .setMessageRes(R.string.confirm_delete_message)
                                .setNegativeButton(R.string.call_delete, DialogInterface.OnClickListener { dialog, _ ->
                                    listener.removeItem(0, call)
                                    dialog.dismiss()
                                }, true)
                                .setPositiveButton(com.mirelor.R.string.cancel)
                                .create()
                                .show()
                    }, true))
                    .create()
                    .show()

        } else {
            // Unknown number: the first item offers to add it, again behind a confirmation dialog.
            PopupMenuBuilder(activity)
                    .setLocation(intArrayOf(values[0], values[1], values[0] + view.measuredWidth, values[1] + view.measuredHeight, containerView.findViewById<OperationHolder>(R.id.holder).touchX, containerView.findViewById<OperationHolder>(R.id.holder).touchY))
                    .addItem(ListItem(R.string.call_add_number, ViewClickListener {
                        MessageDialogBuilder(activity)
                                .setMessageRes(R.string.add_number_with_message)
                                .setNegativeButton(R.string.call_add_number, DialogInterface.OnClickListener { dialog, _ ->
                                    listener.insertItem(0, call)
                                    dialog.dismiss()
                                }, true)
                                .setPositiveButton(com.mirelor.R.string.cancel)
                                .create()
                                .show()
                    }, false))
                    .addItem(ListItem(R.string.call_delete, ViewClickListener {
                        MessageDialogBuilder(activity)
                                .setMessageRes(R.string.confirm_delete_message)
                                .setNegativeButton(R.string.call_delete, DialogInterface.OnClickListener { dialog, _ ->
                                    listener.removeItem(0, call)
                                    dialog.dismiss()
                                }, true)
                                .setPositiveButton(com.mirelor.R.string.cancel)
                                .create()
                                .show()
                    }, true))
                    .create().show()

        }
        return true

    }

    companion object {
        /**
         * Inflates item_history with no parent; the list's layout manager supplies the layout
         * params when the row is attached.
         */
        fun create(activity: BaseActivity): HistoryViewHolder {
            return HistoryViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_history, null))
        }
    }
}
