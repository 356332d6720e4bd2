/*
 * Shows one call-record row. bind fills in the number, the direction label and icon, the duration,
 * the time and the background from a CallRecord2. It also wires the share button and the tap and
 * long press on the face view to a CallRecordListener supplied by the caller. The init block adds
 * a ripple adjuster to the share view once per holder. bind installs fresh listeners on every
 * call, so a recycled holder reports to the listener from its latest bind. A long press on the
 * face view opens a popup whose single delete item calls onDelete.
 */
package com.mirelor.ui.viewHolder

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.PopupMenuBuilder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.ListItem
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder
import app.record.CallRecord2

class CallRecordViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    init {
        // Runs once per holder instance, so the ripple is added here one time however often bind
        // is called on a recycled row.
        getContentView().findViewById<MyTextView>(R.id.share).addAdjuster(
            RippleRevealAdjuster(
                ResourceHelper.getColor2(
                    R.color.ripcolor
                )
            )
        )
    }

    /**
     * The tap carries no record or view data; what a tap does is left entirely to the listener.
     */
    private fun onFaceClick(listener: CallRecordListener, v: View) {
        listener.onClick()
    }

    /**
     * Returns true only when the long-pressed view is an OperationHolder, after showing the menu,
     * so the press is consumed. Any other view returns false and the press falls through to
     * default handling.
     */
    private fun onFaceLongClick(holder: CallRecordViewHolder, listener: CallRecordListener, v: View): Boolean {
        if (v is OperationHolder) {
            val location: IntArray = IntArray(2)
            location[0] = 0
            location[1] = 0
            // Fills location with the view's top-left corner in window coordinates, which anchors
            // the popup.
            v.getLocationInWindow(location)
            // The array passes left, top, right and bottom of the view, then the touch point. For
            // example, a view at (40, 300) measuring 600 by 120 and touched at (250, 60) gives
            // [40, 300, 640, 420, 250, 60].
            PopupMenuBuilder(holder.getHostActivity()).setLocation(
                intArrayOf(
                    location.get(0),
                    location.get(1),
                    location.get(0) + v.measuredWidth,
                    location.get(1) + v.measuredHeight,
                    v.touchX,
                    v.touchY
                )
            ).addItem(ListItem(R.string.delete, object : ViewClickListener {

                override fun onClick(v: View) {
                    // The delete item only forwards to the listener; the listener's implementation
                    // decides how the record is removed.
                    listener.onDelete()
                }
            }, true)).create().show()
            return true
        }
        return false
    }

    private fun onShareClick(listener: CallRecordListener, v: View?) {
        listener.onShare()
    }

    /**
     * Each shown field is set on both branches of its condition and every listener is replaced, so
     * a recycled holder keeps nothing from the record it showed before.
     */
    fun bind(callRecord: CallRecord2, highlight: Boolean, listener: CallRecordListener) {
        // Logs the whole record at warning level on every bind, using its string form.
        LogUtils.w(callRecord)
        // A blank destination code hides both the label and the number, so a bare "(+)" prefix is
        // never shown.
        if (StringUtils.isBlank(callRecord.toTelCode)) {
            getContentView().findViewById<TextView>(R.id.from).setVisibility(View.GONE);
            getContentView().findViewById<TextView>(R.id.number).setVisibility(View.GONE);
        } else {
            getContentView().findViewById<TextView>(R.id.from).setVisibility(View.VISIBLE);
            getContentView().findViewById<TextView>(R.id.number).setVisibility(View.VISIBLE);
            // Prints as "(+<toTelCode>)<toNumber>", e.g. code 1 and number 5550100 give
            // "(+1)5550100".
            getContentView().findViewById<TextView>(R.id.number).setText("(+" + callRecord.toTelCode + ")" + callRecord.toNumber);

            // Direction picks both the label prefix and the arrow icon: outgoing gives the callee
            // label, anything else gives caller.
            val d: Drawable
            if (callRecord.outgoing) {
                getContentView().findViewById<TextView>(R.id.from).setText(ResourceHelper.getString2(R.string.callee) + ": ")
                d = ResourceHelper.getDrawable2(R.drawable.ic_call_missed_outgoing_black_24dp)
            } else {
                getContentView().findViewById<TextView>(R.id.from).setText(ResourceHelper.getString2(R.string.caller) + ": ")
                d = ResourceHelper.getDrawable2(R.drawable.ic_call_made_black_24dp)

            }
            // setCompoundDrawables draws a drawable with the bounds already set on it, so the icon
            // is sized here to an icon_half_mini square.
            d.setBounds(
                0,
                0,
                ResourceHelper.getDimensionPixelSize2(R.dimen.icon_half_mini),
                ResourceHelper.getDimensionPixelSize2(R.dimen.icon_half_mini)
            )
            // Places the icon at the right end of the number text.
            getContentView().findViewById<TextView>(R.id.number).setCompoundDrawables(null, null, d, null)
        }



        // The duration string's "{value}" placeholder is replaced case-sensitively with
        // recordLong, widened to Long and formatted.
        getContentView().findViewById<TextView>(R.id.during).text =
            ResourceHelper.getString2(R.string.call_duration).replace(
                "{value}",
                StringUtils.formatDuration(callRecord.recordLong.toLong()),
                false
            )

        getContentView().findViewById<TextView>(R.id.time).text = StringUtils.formatDateTime(callRecord.time)
        // Highlighted rows get grey_ef and all others black, so a reused row that was highlighted
        // is reset.
        if (highlight) {
            getContentView().findViewById<LinearLayout>(R.id.holder).setBackgroundColor(ResourceHelper.getColor2(R.color.grey_ef))
        } else {
            getContentView().findViewById<LinearLayout>(R.id.holder).setBackgroundColor(ResourceHelper.getColor2(R.color.black))
        }
        // A new listener object is created on each bind and captures this bind's listener,
        // replacing whatever an earlier bind installed.
        getContentView().findViewById<MyTextView>(R.id.share).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                onShareClick(listener, v)
            }
        })
        getContentView().findViewById<OperationHolder>(R.id.face)
            .setOnLongClickListener(object : View.OnLongClickListener {

                override fun onLongClick(v: View): Boolean {
                    return onFaceLongClick(this@CallRecordViewHolder, listener, v)
                }
            })
        getContentView().findViewById<OperationHolder>(R.id.face).setOnClickListener(object :
            View.OnClickListener {

            override fun onClick(v: View) {
                onFaceClick(listener, v)
            }
        })
    }


    /**
     * Callbacks the row raises. onClick comes from a face tap, onShare from the share button and
     * onDelete from the long-press menu. None receives the record, so the implementation must
     * already know which record it serves.
     */
    interface CallRecordListener {
        fun onClick()

        fun onShare()

        fun onDelete()

    }


    companion object Factory {
        /**
         * Inflates with a null parent, so the root's layout_ attributes in cell_call_record are
         * not turned into LayoutParams here.
         */
        fun create(activity: BaseActivity): CallRecordViewHolder {
            val contentView: View = LayoutInflater.from(activity).inflate(
                R.layout.cell_call_record,
                null
            )
            return CallRecordViewHolder(
                activity,
                contentView
            )
        }
    }
}
