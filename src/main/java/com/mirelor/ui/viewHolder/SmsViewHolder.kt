/*
 * Renders one SMS history entry with its counterpart number, charge, time and body text, and opens
 * a long-press popup menu for contact and delete actions. The direction field decides which
 * party's telephone code and number appear in the header and in the body prefix. It also decides
 * which raw number is checked against the cached contact list. Menu choices go back to the
 * ItemListEditor with index 0: insertItem for add-contact, setItem for delete-contact and
 * removeItem for delete. The contact list is read on each long press, not at bind time.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.SmsVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.ListItem
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.ViewClickListener
import app.dialog.MessageDialogBuilder
import app.dialog.PopupMenuBuilder
import recyclerbase.BaseViewHolder
import com.mirelor.utils.FormatUtils as StringUtils2

class SmsViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    @SuppressLint("SetTextI18n")
    fun bindSms(sms: SmsVO, listener: ItemListEditor<SmsVO>){

        LogUtils.w(sms);

        // Only the exact string "in" counts as incoming; any other direction, null included, is
        // handled as outgoing.
        val isLeft = sms.direction == "in"

        val drawable = ResourceHelper.getDrawable2(if (isLeft) R.mipmap.ic_sms_left else R.mipmap.ic_sms_right)
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a square of
        // item_margin pixels.
        drawable.setBounds(0, 0, ResourceHelper.getDimensionPixelSize2(R.dimen.item_margin), ResourceHelper.getDimensionPixelSize2(R.dimen.item_margin))

        // System notices show the bare number. Other messages get a "(+code)" prefix, so telCode
        // 44 with phone 7000 shows "(+44)7000".
        if("YES" == sms.isSystemNotice){

            if(isLeft){
                itemView.findViewById<TextView>(R.id.number).setText(sms.fromPhone)
            }else{
                itemView.findViewById<TextView>(R.id.number).setText(sms.toPhone)
            }

        }else{
            if(isLeft){
                itemView.findViewById<TextView>(R.id.number).setText("(+"+sms.fromTelCode+")" + sms.fromPhone)
            }else{
                itemView.findViewById<TextView>(R.id.number).setText("(+"+sms.toTelCode+")" + sms.toPhone)
            }
        }

        itemView.findViewById<TextView>(R.id.number).setCompoundDrawables(null, null, drawable, null)

        // A segment count of 0 or 1 shows only the price. A larger count adds a second line
        // holding the segments string, with {value} replaced by the count.
        if(sms.segments <= 1){
            itemView.findViewById<TextView>(R.id.price).text = "$" + FormatUtils.formatPrice(sms.charge.toString())
        }else{
            val stringBuffer = StringBuffer()
                    .append("$")
                    .append(FormatUtils.formatPrice(sms.charge.toString()))
                    .append("\n")
                    .append("(")
                    .append(ResourceHelper.getString2(R.string.segments).replace("{value}", sms.segments.toString()))
                    .append(")")

            // the segment count line is drawn in a smaller text size
            val spannableString = SpannableString(stringBuffer.toString())
            // The span runs from the first newline to the end, which covers only the segments
            // line, provided the formatted price itself holds no newline.
            spannableString.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize2(R.dimen.sub_content_text_size)), stringBuffer.indexOf("\n"), stringBuffer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            itemView.findViewById<TextView>(R.id.price).text = spannableString
        }
        itemView.findViewById<TextView>(R.id.time).setText(FormatUtils.formatTime(sms.date))
        val contentStringBuffer = StringBuffer();
        // The body prefix names the other party from the header: an incoming message shows the to
        // side here, an outgoing one the from side.
        if(isLeft){
            contentStringBuffer.append(ResourceHelper.getString2(R.string.message_to)).append("(+").append(sms.toTelCode).append(")").append(sms.toPhone).append("\n")
        }else{
            contentStringBuffer.append(ResourceHelper.getString2(R.string.message_from)).append("(+").append(sms.fromTelCode).append(")").append(sms.fromPhone).append("\n")
        }

        // The voicemail label gets no ": " separator. The sms, 5sim and verificationCode types
        // share the SMS label followed by ": ". Every other type uses the incoming label, adding
        // ": " only when the text is not empty.
        when(sms.type){
            "voicemail" -> contentStringBuffer.append(ResourceHelper.getString2(R.string.sms_type_voicemail))
            "sms" -> contentStringBuffer.append(ResourceHelper.getString2(R.string.sms_type_sms)).append(": ")
            "5sim" -> contentStringBuffer.append(ResourceHelper.getString2(R.string.sms_type_sms)).append(": ")
            "verificationCode" -> contentStringBuffer.append(ResourceHelper.getString2(R.string.sms_type_sms)).append(": ")
            else -> {

                if(StringUtils2.isEmptyOrNull(sms.text)){
                    contentStringBuffer.append(ResourceHelper.getString2(R.string.sms_type_incoming))
                }else{
                    contentStringBuffer.append(ResourceHelper.getString2(R.string.sms_type_incoming)).append(": ")
                }

            }
        }
        contentStringBuffer.append(sms.text)

        itemView.findViewById<TextView>(R.id.content).setText(contentStringBuffer.toString())

        itemView.findViewById<OperationHolder>(R.id.holder).setLongClickListener {
            view ->

            val loc = IntArray(2)
            // The view's window position plus its measured size give the anchor rectangle for the
            // popup, and the holder's touchX and touchY are passed alongside it.
            view.getLocationInWindow(loc)

            val contactList = PingMeApplication.instance.cacheDaoManager.getNumbers()

            // The contact match uses the raw from or to field, not the "(+code)" text shown in the
            // header.
            val number = if(isLeft){
                sms.from
            }else{
                sms.to
            }
            LogUtils.t(number)
            LogUtils.w(contactList)

            // a number already in the list gets the delete-contact action, any other the add-contact action
            if(contactList.any { it == number }){

                // This branch offers delete-contact behind a confirmation dialog, followed by a
                // plain delete item.
                PopupMenuBuilder(activity)
                        .setLocation(loc[0], loc[1], loc[0] + view.measuredWidth, loc[1] + view.measuredHeight, itemView.findViewById<OperationHolder>(R.id.holder).touchX, itemView.findViewById<OperationHolder>(R.id.holder).touchY)
                        .addItem(ListItem(R.string.action_menu_delete_contact, object: ViewClickListener{

                            override fun onClick(view: View) {

                                // The confirming action sits on the negative button, and the
                                // positive button only cancels.
                                MessageDialogBuilder(activity)
                                        .setMessageRes(R.string.dialog_delete_contact_message)
                                        .setNegativeButton(R.string.action_menu_delete_contact, DialogInterface.OnClickListener { i, i2 ->
                                            listener.setItem(0, sms)
                                            // The dialog is dismissed after the editor has been
                                            // updated.
                                            i.dismiss()
                                        }, false).setPositiveButton(R.string.cancel)
                                        .create()
                                        .show()
                            }

                        }, false))
                        .addItem(ListItem(R.string.delete, object: ViewClickListener{
                            override fun onClick(view: View) {
                                // Delete calls removeItem at once, with no confirmation dialog.
                                listener.removeItem(0, sms)
                            }
                        }, true))
                        .create()
                        .show()
            }else{

                // This branch mirrors the contact branch but offers add-contact, which calls
                // insertItem after confirmation.
                PopupMenuBuilder(activity)
                        .setLocation(loc[0], loc[1], loc[0] + view.measuredWidth, loc[1] + view.measuredHeight, itemView.findViewById<OperationHolder>(R.id.holder).touchX, itemView.findViewById<OperationHolder>(R.id.holder).touchY)
                        .addItem(ListItem(R.string.action_menu_add_contact, object: ViewClickListener{
                            override fun onClick(view: View) {
                                MessageDialogBuilder(activity)
                                        .setMessageRes(R.string.dialog_add_contact_message)
                                        .setNegativeButton(R.string.action_menu_add_contact, DialogInterface.OnClickListener { i, i2 -> listener.insertItem(0, sms) ; i.dismiss() }, true)
                                        .setPositiveButton(R.string.cancel)
                                        .create()
                                        .show()
                            }
                        }, false))
                        .addItem(ListItem(R.string.delete, object: ViewClickListener{
                            // Like the other menu, delete here removes the item at once.
                            override fun onClick(view: View) {
                                listener.removeItem(0, sms)
                            }
                        }, true))
                        .create()
                        .show()
            }
            true
        }
    }

    companion object Factory{
        fun create(activity: BaseActivity):SmsViewHolder{
            // The history row layout is inflated without a parent view.
            val inflate = LayoutInflater.from(activity).inflate(R.layout.item_history, null)

            return SmsViewHolder(activity, inflate)
        }
    }
}
