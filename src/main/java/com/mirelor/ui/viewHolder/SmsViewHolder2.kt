package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.SmsVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.ChatRoomActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.ListItem
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.ViewClickListener
import app.dialog.MessageDialogBuilder
import app.dialog.PopupMenuBuilder
import recyclerbase.BaseViewHolder
import app.text.TextUtils2

@SuppressLint("SetTextI18n")
class SmsViewHolder2(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView) {

    /**
     * Each branch below sets the title text, the avatar and the name's visibility again, because a
     * recycled row still holds the last sender's values.
     */
    fun bind(sms: SmsVO, listener: ItemListEditor<SmsVO>) {
        LogUtils.w(sms)
        // The free tag shows only for free messages whose isSystemNotice is exactly "NO"; null or
        // any other value hides it.
        if (sms.isFree && "NO" == sms.isSystemNotice){
            mItemView.findViewById<SuperTextView>(R.id.freeTag).visibility = View.VISIBLE
        }else{
            mItemView.findViewById<SuperTextView>(R.id.freeTag).visibility = View.GONE
        }

        // Gives a label such as "(+1) 5551234"; the system-notice and invalid-phone branches below
        // blank it again.
        mItemView.findViewById<AppCompatTextView>(R.id.phone).text =
            "(+" + sms.fromTelCode + ") " + sms.fromPhone
        // The notice flag is compared as the string "YES", so null counts as not a notice.
        if ("YES" == sms.isSystemNotice) {
            mItemView.findViewById<SuperTextView>(R.id.title).drawable =
                ResourceHelper.getDrawable(ScreenUtils.getDefaultAvatarRes())
            mItemView.findViewById<TextView>(R.id.name).text = sms.contactName
            mItemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            mItemView.findViewById<SuperTextView>(R.id.title).text = ""
            mItemView.findViewById<AppCompatTextView>(R.id.phone).text = ""
        } else if ("Anonymous".equals(sms.fromPhone, ignoreCase = true)) {
            AppUtils.applyDefaultAvatar(mItemView.findViewById(R.id.title))
            mItemView.findViewById<SuperTextView>(R.id.title).text = ""
            mItemView.findViewById<TextView>(R.id.name).visibility = View.GONE
            mItemView.findViewById<AppCompatTextView>(R.id.phone).setText("Anonymous")
        } else if (!TextUtils2.isValidNumber(sms.fromPhone)) {
            mItemView.findViewById<SuperTextView>(R.id.title).drawable =
                ResourceHelper.getDrawable(ScreenUtils.getDefaultAvatarRes())
            mItemView.findViewById<TextView>(R.id.name).text = sms.otherFullNumber
            mItemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            mItemView.findViewById<SuperTextView>(R.id.title).text = ""
            mItemView.findViewById<AppCompatTextView>(R.id.phone).text = ""
        } else {
            // A blank contact name gets the "#" placeholder on the default contact drawable.
            if (StringUtils.isBlank(sms.contactName)) {
                mItemView.findViewById<SuperTextView>(R.id.title).text = "#"
                mItemView.findViewById<SuperTextView>(R.id.title).drawable =
                    ResourceHelper.getDrawable(R.drawable.ic_contact_default)
                mItemView.findViewById<TextView>(R.id.name).visibility = View.GONE
            } else {
                // Indexing at 0 relies on the blank check above to rule out an empty name.
                val textProfile: String = sms.contactName[0].toString()
                LogUtils.t(textProfile)
                if (StringUtils.isValidXmlChar(sms.contactName[0])) {
                    mItemView.findViewById<SuperTextView>(R.id.title).text = ""
                    AppUtils.applyDefaultAvatar(mItemView.findViewById(R.id.title))
                } else {
                    mItemView.findViewById<SuperTextView>(R.id.title).text = textProfile
                    mItemView.findViewById<SuperTextView>(R.id.title).drawable =
                        ResourceHelper.getDrawable(R.drawable.ic_contact_default)
                }
                mItemView.findViewById<TextView>(R.id.name).text = sms.contactName
                mItemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            }
        }
        mItemView.findViewById<TextView>(R.id.brief).text = sms.text
        val timeText: TextView = mItemView.findViewById(R.id.time)
        timeText.text = StringUtils.formatRelativeDate(StringUtils.parseDateToMillis(sms.date))
        // The badge caps at "99", so a count of 150 shows "99"; only an exact zero hides it.
        if (sms.newMessageCount == 0) {
            mItemView.findViewById<TextView>(R.id.newMessage).visibility = View.GONE
        } else {
            mItemView.findViewById<TextView>(R.id.newMessage).visibility = View.VISIBLE
            mItemView.findViewById<TextView>(R.id.newMessage).text =
                if (sms.newMessageCount > 99) "99" else sms.newMessageCount.toString()
        }
        // Clicks go through the OperationHolder so it can record the touch point that the
        // long-press menu uses for placement.
        mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener { v -> openChat(this, sms, v) }
        mItemView.findViewById<OperationHolder>(R.id.face).setOnLongClickListener { v ->
            showOperationMenu(
                sms,
                this,
                listener,
                v
            )
        }
    }

    private fun openChat(holder: SmsViewHolder2, sms: SmsVO, v: View) {
        // Only the badge view is hidden; sms.newMessageCount is left unchanged, so rebinding the
        // same object shows the badge again.
        if (holder.mItemView.findViewById<TextView>(R.id.newMessage).visibility == View.VISIBLE) {
            holder.mItemView.findViewById<TextView>(R.id.newMessage).visibility = View.GONE
        }
        LogUtils.w(sms)
        // The notice flag reaches the chat screen as a boolean, using the same "YES" comparison as
        // bind.
        ChatRoomActivity.openChatRoom(
            holder!!.activity,
            sms.fromPhone,
            sms.fromTelCode,
            sms.otherFullNumber,
            sms.toPhone,
            sms.toTelCode,
            sms.ownFullNumber,
            sms.isFree,
            "YES" == sms.isSystemNotice
        )
    }

    private fun showOperationMenu(
        sms: SmsVO,
        holder: SmsViewHolder2,
        listener: ItemListEditor<SmsVO>,
        v: View
    ): Boolean {
        // Window coordinates of the pressed view give the menu its anchor rectangle, together with
        // the touch point.
        val position = IntArray(2)
        v.getLocationInWindow(position)

        // The sender counts as blocked when any cached spam entry contains its number
        val isBlocked = kotlin.run {
            val list1 = PingMeApplication.mApp.cacheDaoManager.spamNumbers
            var isBlocked = false
            for (spamNumbers in list1) {
                if (spamNumbers.contains(sms.fromPhone)){
                    isBlocked = true
                    break
                }
            }
            isBlocked
        }
        // A blocked sender gets Unblock and Delete; any other sender gets Block and Delete.
        if (isBlocked){
            PopupMenuBuilder(holder.activity)
                .setLocation(
                    position[0],
                    position[1],
                    position[0] + v.measuredWidth,
                    position[1] + v.measuredHeight,
                    holder.mItemView.findViewById<OperationHolder>(R.id.face).touchX,
                    holder.mItemView.findViewById<OperationHolder>(R.id.face).touchY
                )
                .addItem(ListItem(R.string.unblock, object : ViewClickListener {
                    override fun onClick(v: View) {
                        MessageDialogBuilder(holder.activity!!)
                            .setMessageRes(R.string.unblock_sender_text)
                            .setNegativeButton(R.string.unblock, DialogInterface.OnClickListener { dialog, _ ->
                                listener.setItem(holder.adapterPosition, sms)
                                dialog.dismiss()
                            }, false)
                            .setPositiveButton(R.string.cancel)
                            .create().show()
                    }
                }, false))
                .addItem(ListItem(R.string.delete, object : ViewClickListener {
                    override fun onClick(v: View) {
                        MessageDialogBuilder(holder.activity)
                            .setMessageRes(R.string.are_you_sure_text)
                            .setNegativeButton(R.string.delete, DialogInterface.OnClickListener { dialog, _ ->
                                listener.removeItem(holder.adapterPosition, sms)
                                dialog.dismiss()
                            }, true)
                            .setPositiveButton(R.string.cancel)
                            .create().show()
                    }
                }, true))
                .create().show()
        } else {
            PopupMenuBuilder(holder.activity)
                .setLocation(
                    position[0],
                    position[1],
                    position[0] + v.measuredWidth,
                    position[1] + v.measuredHeight,
                    holder.mItemView.findViewById<OperationHolder>(R.id.face).touchX,
                    holder.mItemView.findViewById<OperationHolder>(R.id.face).touchY
                )
                .addItem(ListItem(R.string.block, object : ViewClickListener {
                    override fun onClick(v: View) {
                        MessageDialogBuilder(holder.activity!!)
                            .setMessageRes(R.string.are_you_sure_block_text)
                            .setNegativeButton(R.string.block, DialogInterface.OnClickListener { dialog, _ ->
                                listener.insertItem(holder.adapterPosition, sms)
                                dialog.dismiss()
                            }, true)
                            .setPositiveButton(R.string.cancel)
                            .create().show()
                    }
                }, false))
                .addItem(ListItem(R.string.delete, object : ViewClickListener {
                    override fun onClick(v: View) {
                        MessageDialogBuilder(holder.activity!!)
                            .setMessageRes(R.string.are_you_sure_text)
                            .setNegativeButton(R.string.delete, DialogInterface.OnClickListener { dialog, _ ->
                                listener.removeItem(holder.adapterPosition, sms)
                                dialog.dismiss()
                            }, true)
                            .setPositiveButton(R.string.cancel)
                            .create().show()
                    }
                }, true))
                .create().show()
        }

        // Returning true consumes the long press, so the plain click handler does not also open
        // the chat.
        return true
    }

    companion object {
        /**
         * With a null parent, the root layout params in the XML are dropped and the RecyclerView
         * applies its own defaults.
         */
        fun create(activity: BaseActivity): SmsViewHolder2 {
            return SmsViewHolder2(
                activity,
                LayoutInflater.from(activity).inflate(R.layout.sms_view_holder_layout, null)
            )
        }
    }
}
