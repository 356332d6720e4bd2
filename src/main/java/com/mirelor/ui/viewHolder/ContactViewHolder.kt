/*
 * Binds one contact row: an OperationHolder header plus a LinearLayout of number rows, and turns
 * taps into account lookups. bindContact picks one of three layouts by display name: an invite
 * row, a sync row, or a regular contact. A regular row either toggles expansion and asks the owner
 * through ContactActionListener.onChildSelected to rebind, or looks up a phone number.
 * lookupAccount reads the cached account list on the activity's retained subscription, picks the
 * matching entry, and hands the result to the listener's AccountInfoCallback, with a bare
 * AccountInfo on no match or on error.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AccountInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.InviteFriendActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.OperationHolder
import contacts.Contact
import contacts.ContactDetail
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import logging.Logger
import recyclerbase.BaseViewHolder

class ContactViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    init {
        // Added in init rather than in bindContact, so the adjuster is attached once per holder
        // however often the holder is rebound.
        containerView.findViewById<OperationHolder>(R.id.contact).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.purpleish_blue)))
    }

    /**
     * Subscribes under the key "newNumber" through subscribeWithRetain. The chain emits the cached
     * accounts, maps them to the entry for phone, then delivers it. Because deliverError also
     * sends AccountInfo(phone), the callback receives a value on both the success and the failure
     * path.
     */
    private fun lookupAccount(phone: String, callback: AccountInfoCallback?) {
        activity.subscribeWithRetain("newNumber",
                Observable.create<MutableList<AccountInfo>> { emitAccounts(it) }
                        .map { accounts -> matchAccount(phone, accounts) },
                { info -> deliverAccount(callback, info) },
                { throwable -> deliverError(callback, phone, throwable) },
                true)
    }

    /**
     * Every branch rewrites what a recycled holder may carry from an earlier contact: text,
     * padding, colours, state icon, click listener and the number list. For example, a contact
     * with three details and isExpanded true ends with three number rows. The same contact with
     * isExpanded false ends with an empty list.
     */
    fun bindContact(contact: Contact, listener: ContactActionListener?, position: Int) {
        containerView.findViewById<OperationHolder>(R.id.contact).text = contact.displayName
        // Default padding on both sides; the invite and sync branches replace it with left padding
        // only.
        containerView.findViewById<OperationHolder>(R.id.contact).setPadding(ResourceHelper.getDimen(2131165229), 0, ResourceHelper.getDimen(2131165211), 0)
        containerView.findViewById<OperationHolder>(R.id.contact).setOnClickListener { view -> onNoOpClick(view) }
        val name = contact.displayName
        // String.format fills the invite template with the app name. A contact whose display name
        // equals the result is drawn as the invite action, not as a person.
        val format = String.format(ResourceHelper.getString(R.string.dialog_invite_friend_contact), ResourceHelper.getString(com.mirelor.R.string.app_name))
        if (name == format) {
            containerView.findViewById<OperationHolder>(R.id.contact).setPadding(ResourceHelper.getDimen(2131165229), 0, 0, 0)
            containerView.findViewById<OperationHolder>(R.id.contact).setTextColor(ResourceHelper.getColor2(R.color.web_blue))
            containerView.findViewById<OperationHolder>(R.id.contact).setShowState(false)
            containerView.findViewById<OperationHolder>(R.id.contact).setBackgroundColor(ResourceHelper.getColor2(R.color.white))
            containerView.findViewById<OperationHolder>(R.id.contact).setOnClickListener { view -> onInviteClick(view) }
            // Special rows show no numbers, so rows left over from a previously bound contact are
            // cleared.
            containerView.findViewById<LinearLayout>(R.id.list).removeAllViews()
        } else if (contact.displayName == ResourceHelper.getString2(R.string.call_sync)) {
            containerView.findViewById<OperationHolder>(R.id.contact).setPadding(ResourceHelper.getDimen(2131165229), 0, 0, 0)
            containerView.findViewById<OperationHolder>(R.id.contact).setTextColor(ResourceHelper.getColor2(R.color.web_blue))
            containerView.findViewById<OperationHolder>(R.id.contact).setShowState(false)
            containerView.findViewById<OperationHolder>(R.id.contact).setBackgroundColor(ResourceHelper.getColor2(R.color.white))
            containerView.findViewById<OperationHolder>(R.id.contact).setOnClickListener { view -> onRegisterClick(view) }
            containerView.findViewById<LinearLayout>(R.id.list).removeAllViews()
        } else {
            containerView.findViewById<OperationHolder>(R.id.contact).setTextColor(ResourceHelper.getColor2(R.color.color_333333))
            containerView.findViewById<OperationHolder>(R.id.contact).setBackgroundColor(ResourceHelper.getColor2(R.color.color_eeeeee))
            if (contact.isShowState) {
                containerView.findViewById<OperationHolder>(R.id.contact).setShowState(true); containerView.findViewById<OperationHolder>(R.id.contact).setDrawable(ScreenUtils.getStateDrawable())
            } else {
                containerView.findViewById<OperationHolder>(R.id.contact).setShowState(false)
            }
            // A regular row click either toggles expansion or looks up the contact's phone; see
            // onContactRowClick for the rule.
            containerView.findViewById<OperationHolder>(R.id.contact).setOnClickListener { view -> onContactRowClick(contact, listener, position, view) }
            if (contact.isExpanded) {
                val details = contact.details
                // If the contact is expanded but its details are null or empty, control falls
                // through to the clear below, so no number rows are shown.
                if (details != null && details.isNotEmpty()) {
                    // Cleared before adding, so a rebind after a toggle does not duplicate rows.
                    containerView.findViewById<LinearLayout>(R.id.list).removeAllViews()
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimen(2131165256))
                    for (detail in contact.details!!) {
                        // Inflated without a parent; the params passed to addView give each row
                        // full width and a fixed height.
                        val view = LayoutInflater.from(activity).inflate(R.layout.item_contact_number, null)
                        val contactNumber = view.findViewById<SuperTextView>(R.id.text)
                        contactNumber.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.cornflower_blue_two)))
                        contactNumber.setText(detail.number)
                        if (detail.isPrimary) {
                            contactNumber.setShowState(true)
                            contactNumber.setDrawable(ScreenUtils.getStateDrawable())
                        } else {
                            contactNumber.setShowState(false)
                        }
                        // Each number row looks up its own detail.number, not contact.phone.
                        contactNumber.setOnClickListener { view -> onNumberClick(detail, listener, view) }
                        containerView.findViewById<LinearLayout>(R.id.list).addView(view, params)
                    }
                    // Returning here skips the removeAllViews below, which would otherwise wipe
                    // the rows just added.
                    return
                }
            }
            // Reached for collapsed contacts and for expanded ones without details.
            containerView.findViewById<LinearLayout>(R.id.list).removeAllViews()
        }
    }

    private fun onInviteClick(view: View) {
        InviteFriendActivity.start(activity)
    }

    private fun onRegisterClick(view: View) {
        RegisterActivity.start(activity, ResourceHelper.getString2(R.string.contact_sync_toast))
    }

    private fun onNumberClick(detail: ContactDetail, listener: ContactActionListener?, view: View) {
        lookupAccount(detail.number, listener?.getCallback())
    }

    private fun onNoOpClick(view: View) {

    }

    /**
     * Only contacts with more than one detail toggle. Example: with two details, isExpanded flips
     * and onChildSelected(position) asks the owner to rebind, since bindContact is what builds the
     * number rows. With one detail or none, the contact's own phone is looked up.
     */
    private fun onContactRowClick(contact: Contact, listener: ContactActionListener?, position: Int, view: View) {
        if (contact.hasDetails() && contact.details != null) {
            val details = contact.details!!
            if (details.size > 1) {
                // The flag lives on the Contact model, so the expanded state stays with the data
                // rather than with this reusable holder.
                contact.isExpanded = !contact.isExpanded
                listener?.onChildSelected(position)
                return
            }
        }
        lookupAccount(contact.phone, listener?.getCallback())
    }

    /**
     * With a null callback the looked-up account is dropped.
     */
    private fun deliverAccount(callback: AccountInfoCallback?, info: AccountInfo) {
        if (callback != null) {
            callback.onAccountInfo(info)
        }
    }

    /**
     * The error is logged, then reported as an AccountInfo carrying only the phone, the same shape
     * matchAccount returns when nothing matches.
     */
    private fun deliverError(callback: AccountInfoCallback?, phone: String, throwable: Throwable) {
        Logger.e(throwable)
        if (callback != null) {
            callback.onAccountInfo(AccountInfo(phone))
        }
    }

    interface ContactActionListener {
        fun onChildSelected(position: Int)

        fun getCallback(): AccountInfoCallback?
    }

    companion object {
        fun create(activity: BaseActivity): ContactViewHolder {
            return ContactViewHolder(activity, LayoutInflater.from(activity).inflate(2131493027, null))
        }

        /**
         * Reads the account list from the application's cache DAO manager at subscription time, so
         * each lookup sees the cache as it is then.
         */
        private fun emitAccounts(emitter: ObservableEmitter<MutableList<AccountInfo>>) {
            emitter.onNext(PingMeApplication.mApp.cacheDaoManager.accounts)
        }

        /**
         * Linear scan where the first exact string match wins, so the phone must be formatted
         * exactly as stored. A match also saves that account's tel code through CountryUtils
         * before returning. With no match, or an empty list, the result is a new AccountInfo
         * holding only phone.
         */
        private fun matchAccount(phone: String, accounts: MutableList<AccountInfo>): AccountInfo {
            for (info in accounts) {
                if (info.phone == phone) {
                    CountryUtils.saveTelCode(info.telCode)
                    LogUtils.t("info $info")
                    return info
                }
            }
            return AccountInfo(phone)
        }
    }
}
