/*
 * Binds one call-history record into a list row and wires the row's taps. bind first rewrites a
 * bare number into "+<code> <number>" form and saves it. It then splits that number back into a
 * country code and a local part, looks up the contact name and saves the record again. After that
 * it fills the avatar, name, phone, time, duration, direction icon and text colours. The add
 * button reports its screen position to addListener, a tap on the face view hands the local number
 * to callListener, and a long press opens a two-item popup whose first item depends on the cached
 * spam list.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder
import app.dialog.PopupMenuBuilder
import app.text.TextUtils2
import com.mirelor.utils.FormatUtils as StringUtils
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import app.model.CallRecord
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.adapter.SearchResultAdapter.AddClickListener
import com.mirelor.ui.adapter.SearchResultAdapter.SearchListener
import com.mirelor.utils.ResourceHelper as AppHelper
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.ListItem
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

/**
 * Row holder created through create(); bind must run for each record shown, because all views and
 * click handlers are set there.
 */
class RecentCallViewHolder(
        activity: BaseActivity,
        itemView: View,
        private val callListener: SearchListener,
        private val addListener: AddClickListener): BaseViewHolder(activity, itemView) {

    @SuppressLint("DefaultLocale")
    fun bind(recentVO: CallRecord, listener: ItemListEditor<CallRecord>) {
        LogUtils.w(recentVO)
        // A stored phone containing both a space and "+" is left alone. Any other number with no
        // letters and no leading space is rebuilt: for "555 1234" and a formatter result of "1",
        // it becomes "+1 5551234".
        if (recentVO.phone.contains(" ") && recentVO.phone.contains("+")) {
            // already stored as "+<country code> <number>"
        } else if (!TextUtils2.containsLetter(recentVO.phone) && !recentVO.phone.startsWith(" ")) {
            val tempPhone = FormatUtils.formatInternationalNumber(recentVO.phone, recentVO.destCountry)
            recentVO.phone = "+" + tempPhone + " " + recentVO.phone.trim().replace(" ", "")
            // Saving the rewritten number means later binds of this record take the first, empty
            // branch.
            PingMeApplication.instance.recentManager.update(recentVO)
        }

        // For numbers containing letters, such as "Anonymous", the code stays empty;
        // startsWith("") is then true and removePrefix("") changes nothing, so phone keeps the
        // whole string.
        var countryCode = ""
        if (!TextUtils2.containsLetter(recentVO.phone) && !recentVO.phone.startsWith(" ")) {
            countryCode = FormatUtils.formatInternationalNumber(recentVO.phone, recentVO.destCountry)
        }
        // Trace for "+1 5551234" with code "1": removing "+" gives "1 5551234", removing the
        // prefix gives " 5551234", and trim gives "5551234".
        var phone = recentVO.phone.replace("+", "")

        if(phone.startsWith(countryCode)) {
            phone = phone.removePrefix(countryCode).trim()
        }

        // The name is replaced by a fresh contact lookup on every bind, and the next line persists
        // it, so each bind writes the record once more.
        recentVO.name = PingMeApplication.instance.contactManager.findName(countryCode, phone)

        PingMeApplication.instance.recentManager.update(recentVO)

        if (!FormatUtils.isBlank(recentVO.name)) {
            // If the first character passes isValidXmlChar, the avatar has no letter and uses
            // styleTitle. Otherwise it shows that first character, with "(" shown as "U", over a
            // fixed drawable.
            if (FormatUtils.isValidXmlChar(recentVO.name.get(0))) {
                mItemView.findViewById<SuperTextView>(R.id.title).text = ""
                AppHelper.styleTitle(mItemView.findViewById(R.id.title))
            } else {
                val title = recentVO.name.subSequence(0, 1).toString()
                if (title == "(") {
                    mItemView.findViewById<SuperTextView>(R.id.title).text = "U"
                } else {
                    mItemView.findViewById<SuperTextView>(R.id.title).text = title
                }
                mItemView.findViewById<SuperTextView>(R.id.title).setDrawable(ResourceHelper.getDrawable(2131230941))
            }

            mItemView.findViewById<TextView>(R.id.name).text = recentVO.name
            mItemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            mItemView.findViewById<MyTextView>(R.id.add).visibility = View.GONE
        } else {
            mItemView.findViewById<SuperTextView>(R.id.title).text = ""
            AppHelper.styleTitle(mItemView.findViewById(R.id.title))
            mItemView.findViewById<TextView>(R.id.name).visibility = View.GONE
            // Unknown callers get the add button unless the number is "Anonymous". Its click
            // reports this record and the button's position.
            mItemView.findViewById<MyTextView>(R.id.add).visibility = if ("Anonymous" == recentVO.phone.trim()) View.GONE else View.VISIBLE
            mItemView.findViewById<MyTextView>(R.id.add).setOnClickListener { view -> onAddClick(recentVO, this, view) }
        }

        // This runs after both branches, so the handshake flag overrides any add-button visibility
        // set above.
        if(!PingMeApplication.instance.cacheDaoManager.handShaking.enableContacts) {
            mItemView.findViewById<MyTextView>(R.id.add).visibility = View.GONE
        }

        if ("Anonymous" == recentVO.phone.trim()) {
            mItemView.findViewById<AppCompatTextView>(R.id.phone).text = "Anonymous"
        } else {
            // Shown as "(+1)5551234" for the trace above. For a letter number, the code is empty
            // and the text reads "(+)" plus the whole string.
            mItemView.findViewById<AppCompatTextView>(R.id.phone).text = "(+" + countryCode + ")" + phone
        }

        mItemView.findViewById<TextView>(R.id.time).text = FormatUtils.formatRelativeDate(recentVO.time)

        // Non-positive duration on an incoming call picks one string. A duration of exactly -1001
        // also satisfies the first test when incoming, so the second string is reached only for
        // outgoing records. Anything else is formatted as a duration.
        if (recentVO.duration <= 0 && !recentVO.isOutgoing) {
            mItemView.findViewById<TextView>(R.id.during).text = ResourceHelper.getString(2131689778)
        } else if (recentVO.duration != null && recentVO.duration == -1001L) {
            mItemView.findViewById<TextView>(R.id.during).text = ResourceHelper.getString(2131689532)
        } else {
            mItemView.findViewById<TextView>(R.id.during).text = FormatUtils.formatDuration(recentVO.duration)
        }

        if (recentVO.isOutgoing) {
            mItemView.findViewById<SuperTextView>(R.id.rightCorner).setDrawable(2131558855)
        } else {
            mItemView.findViewById<SuperTextView>(R.id.rightCorner).setDrawable(2131558502)
        }

        mItemView.findViewById<OperationHolder>(R.id.face).setOnClickListener { view -> onCallClick(recentVO, this@RecentCallViewHolder, view) }

        mItemView.findViewById<OperationHolder>(R.id.face).setLongClickListener { view -> onLongClick(recentVO, this@RecentCallViewHolder, listener, view) }

        // Uses the same condition as the duration text, so the same rows get the alternate colour
        // on name, phone and duration.
        if (recentVO.duration <= 0 && !recentVO.isOutgoing) {
            mItemView.findViewById<TextView>(R.id.name).setTextColor(ResourceHelper.getColor(2131099888))
            mItemView.findViewById<AppCompatTextView>(R.id.phone).setTextColor(ResourceHelper.getColor(2131099888))
            mItemView.findViewById<TextView>(R.id.during).setTextColor(ResourceHelper.getColor(2131099888))
        } else {
            mItemView.findViewById<TextView>(R.id.name).setTextColor(ResourceHelper.getColor(2131099669))
            mItemView.findViewById<AppCompatTextView>(R.id.phone).setTextColor(ResourceHelper.getColor(2131099669))
            mItemView.findViewById<TextView>(R.id.during).setTextColor(ResourceHelper.getColor(2131099669))
        }
    }

    /**
     * Screen coordinates of the tapped add button are passed with the record so the listener can
     * position its UI. The -1 values are overwritten by getLocationOnScreen.
     */
    private fun onAddClick(recentVO: CallRecord, holder: RecentCallViewHolder, view: View) {
        LogUtils.t("add recentVO $recentVO")
        val piont = intArrayOf(-1, -1)
        view.getLocationOnScreen(piont)
        holder.addListener.onAddClick(piont, recentVO)
    }

    companion object {
        /**
         * Inflates the row layout without a parent, so no parent layout params apply at inflation.
         */
        fun create(activity: BaseActivity, listener: SearchListener, onAddClickListener: AddClickListener): RecentCallViewHolder {
            val v = LayoutInflater.from(activity).inflate(2131493073, null)
            return RecentCallViewHolder(activity, v, listener, onAddClickListener)
        }

        /**
         * Numbers containing letters start no search. Otherwise the second space-separated token
         * is used: "+1 5551234" gives "5551234", while an unsplit "5551234" is used whole.
         */
        private fun onCallClick(recentVO: CallRecord, holder: RecentCallViewHolder, view: View) {
            if (TextUtils2.containsLetter(recentVO.phone)) {
                return
            }
            var phone: String = recentVO.phone.split(" ").let {
                if (it.size > 1) it[1] else it[0]
            }
            LogUtils.t("phone " + phone)
            val info = UserSettingsStore.userSettingsInfo
            // A non-empty destination country that differs from the saved selection is stored
            // first, and the search gets false as its second argument. In every other case it gets
            // true.
            if (info.MY_SELECT_COUNTRY != recentVO.destCountry && StringUtils.isNotEmpty(recentVO.destCountry)) {
                info.MY_SELECT_COUNTRY = recentVO.destCountry
                UserSettingsStore.userSettingsInfo = info
                holder.callListener.onSearch(phone, false, false)
            } else {
                holder.callListener.onSearch(phone, true, false)
            }
        }

        /**
         * Anchors a popup on the face view using its window position and the last touch point. It
         * returns true so the long press counts as handled.
         */
        private fun onLongClick(recentVO: CallRecord, holder: RecentCallViewHolder, listener: ItemListEditor<CallRecord>, view: View): Boolean {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            var phone = recentVO.phone.split(" ").let {
                if (it.size > 1) it[1] else it[0]
            }
            LogUtils.t("phone " + phone)
            var isContactsFound = false
            // The match is a substring test: a local number "5551234" counts as found if any spam
            // entry contains it, for example "15551234".
            for (i in PingMeApplication.instance.cacheDaoManager.spamNumbers) {
                if (i.contains(phone)) {
                    isContactsFound = true
                    break
                }
            }
            // The location array holds left, top, right and bottom of the view, then the face
            // view's touch X and Y. Found numbers get a confirm item that calls setItem at this
            // row's position. Other numbers get one that calls insertItem. Both menus end with an
            // item that calls removeItem directly, with no confirmation.
            if (isContactsFound) {
                PopupMenuBuilder(holder.mActivity)
                        .setLocation(intArrayOf(location[0], location[1], location[0] + view.measuredWidth, location[1] + view.measuredHeight, holder.mItemView.findViewById<OperationHolder>(R.id.face).touchX, holder.mItemView.findViewById<OperationHolder>(R.id.face).touchY))
                        .addItem(ListItem(2131690060, object: ViewClickListener {
                            override fun onClick(view: View) {
                                MessageDialogBuilder(holder.mActivity)
                                    .setMessageRes(2131690059)
                                    .setNegativeButton(2131690060, { dialog, which ->
                                        listener.setItem(holder.getItemPosition(), recentVO)
                                        dialog.dismiss()
                                    }, false)
                                    .setPositiveButton(com.mirelor.R.string.cancel)
                                    .create()
                                    .show()
                            }
                        }, false))
                        .addItem(ListItem(2131689601, object: ViewClickListener {
                            override fun onClick(view: View) {
                                listener.removeItem(holder.getItemPosition(), recentVO)
                            }
                        }, true))
                        .create().show()
            } else {
                PopupMenuBuilder(holder.mActivity)
                        .setLocation(intArrayOf(location[0], location[1], location[0] + view.measuredWidth, location[1] + view.measuredHeight, holder.mItemView.findViewById<OperationHolder>(R.id.face).touchX, holder.mItemView.findViewById<OperationHolder>(R.id.face).touchY))
                        .addItem(ListItem(2131689518, object: ViewClickListener {
                            override fun onClick(view: View) {
                                MessageDialogBuilder(holder.mActivity)
                                    .setMessageRes(2131689519)
                                    .setNegativeButton(2131689518, { dialog, which ->
                                        listener.insertItem(holder.getItemPosition(), recentVO)
                                        dialog.dismiss()
                                    }, true)
                                    .setPositiveButton(com.mirelor.R.string.cancel)
                                    .create()
                                    .show()
                            }
                        }, false))
                        .addItem(ListItem(2131689601, object: ViewClickListener {
                            override fun onClick(view: View) {
                                listener.removeItem(holder.getItemPosition(), recentVO)
                            }
                        }, true))
                        .create().show()
            }
            return true
        }
    }
}
