/*
 * Lists one kind of record at a time (calls, payments, subscriptions, SMS or verification phones),
 * or a single placeholder row when none of them has entries. Each kind keeps its own nullable
 * list. getItemViewType picks the first non-empty list in a fixed order, and getItemCount and
 * onBindViewHolder follow that same choice, so a later kind shows only while every earlier one is
 * null or empty. The set methods replace a list and redraw everything, the add methods append and
 * report an inserted range, and removeCall and removeSms delete by position. Row callbacks go
 * through the listener fields, which are read when a callback fires, so they can be set after
 * binding.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.Call
import com.mirelor.been.Payment
import com.mirelor.been.SmsVO
import com.mirelor.been.Subscription
import com.mirelor.been.VerificationPhone
import com.mirelor.ui.viewHolder.HistoryViewHolder
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.ui.viewHolder.PaymentViewHolder
import com.mirelor.ui.viewHolder.SmsViewHolder
import com.mirelor.ui.viewHolder.SubscriptionViewHolder
import com.mirelor.ui.viewHolder.VerificationHolder
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.ResultCallback

class MultiTypeRecordAdapter(private val activity: BaseActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_CALL = 1
    private val TYPE_PAYMENT = 2
    private val TYPE_SUBSCRIPTION = 3
    private val TYPE_SMS = 4
    private val TYPE_VERIFICATION_PHONE = 5

    /**
     * View type of the single placeholder row used when every list is null or empty.
     */
    private val TYPE_EMPTY: Int = 255

    /**
     * A null list means that kind was never set; an empty list means it was set with no entries.
     * The difference decides the placeholder text.
     */
    private var payments: MutableList<Payment>? = null
    private var subscriptions: MutableList<Subscription>? = null
    private var smss: MutableList<SmsVO>? = null
    private var verificationPhones: MutableList<VerificationPhone>? = null
    private var calls: MutableList<Call>? = null

    /**
     * Replacing a list can change which kind is shown, so the whole list is redrawn.
     */
    fun setCalls(calls: MutableList<Call>) {
        this.calls = calls
        notifyDataSetChanged()
    }

    fun addCalls(list: List<Call>) {
        if (list.isNotEmpty()) {
            // Creates the list on first use so adds work before setCalls.
            if (calls == null) calls = mutableListOf()
            calls?.addAll(list)
            // The appended block starts at the old size. For example, 10 calls plus 4 new gives
            // size 14 and an insert of 4 rows from position 10.
            notifyItemRangeInserted(calls!!.size - list.size, list.size)
        }
    }

    fun setPayments(payments: MutableList<Payment>) {
        this.payments = payments
        notifyDataSetChanged()
    }

    fun addPayments(list: List<Payment>) {
        if (list.isNotEmpty()) {
            if (this.payments == null) this.payments = mutableListOf()
            this.payments?.addAll(list)
            notifyItemRangeInserted(this.payments!!.size - list.size, list.size)
        }
    }

    fun setSmss(smss: MutableList<SmsVO>) {
        this.smss = smss
        notifyDataSetChanged()
    }

    fun addSmss(smss: List<SmsVO>) {
        if (smss.isNotEmpty()) {
            if (this.smss == null) this.smss = mutableListOf()
            this.smss?.addAll(smss)
            notifyItemRangeInserted(this.smss!!.size - smss.size, smss.size)
        }
    }

    fun setSubscriptions(subscriptions: MutableList<Subscription>) {
        this.subscriptions = subscriptions
        notifyDataSetChanged()
    }

    fun setVerificationPhones(verificationPhones: MutableList<VerificationPhone>) {
        this.verificationPhones = verificationPhones
        notifyDataSetChanged()
    }

    fun addSubscriptions(list: List<Subscription>) {
        if (list.isNotEmpty()) {
            if (this.subscriptions == null) this.subscriptions = mutableListOf()
            this.subscriptions?.addAll(list)
            notifyItemRangeInserted(this.subscriptions!!.size - list.size, list.size)
        }
    }

    fun addVerificationPhones(list: List<VerificationPhone>) {
        if (list.isNotEmpty()) {
            if (this.verificationPhones == null) this.verificationPhones = mutableListOf()
            this.verificationPhones?.addAll(list)
            notifyItemRangeInserted(this.verificationPhones!!.size - list.size, list.size)
        }
    }

    /**
     * True when the list is null or has no entries, because null?.isNotEmpty() yields null and
     * null != true.
     */
    fun isCallsEmpty(): Boolean {
        return this.calls?.isNotEmpty() != true
    }

    fun isPaymentsEmpty(): Boolean {
        return this.payments?.isNotEmpty() != true
    }

    fun isSubscriptionsEmpty(): Boolean {
        return this.subscriptions?.isNotEmpty() != true
    }

    fun isSmsEmpty(): Boolean {
        return this.smss?.isNotEmpty() != true
    }

    fun isVerificationPhonesEmpty(): Boolean {
        return this.verificationPhones?.isNotEmpty() != true
    }

    /**
     * Read when a call row reports an edit or a long click.
     */
    private var callListener: ItemListEditor<Call>? = null
    fun setCallListener(listener: ItemListEditor<Call>) {
        this.callListener = listener
    }

    private var smsListener: ItemListEditor<SmsVO>? = null
    fun setSmsListener(listener: ItemListEditor<SmsVO>) {
        this.smsListener = listener
    }

    private var reSubListener: ResultCallback<Subscription>? = null
    fun setReSubListener(reSubMelteRexListener: ResultCallback<Subscription>) {
        this.reSubListener = reSubMelteRexListener
    }

    private var reVerificationListener: ResultCallback<VerificationPhone>? = null
    fun setReVerificationListener(reVerificationPhoneListener: ResultCallback<VerificationPhone>) {
        this.reVerificationListener = reVerificationPhoneListener
    }

    /**
     * Uses the same first-non-empty rule as getItemViewType, so each !! touches a list already
     * known to be non-empty. With nothing to show, the count is 1 for the placeholder.
     */
    override fun getItemCount(): Int {
        val type = getItemViewType(0)
        return if (type == TYPE_CALL) {
            calls!!.size
        } else if (type == TYPE_PAYMENT) {
            payments!!.size
        } else if (type == TYPE_SUBSCRIPTION) {
            subscriptions!!.size
        } else if (type == TYPE_SMS) {
            smss!!.size
        } else if (type == TYPE_VERIFICATION_PHONE) {
            verificationPhones!!.size
        } else {
            1
        }
    }

    // The first non-empty list decides the view type of every row.
    override fun getItemViewType(position: Int): Int {
        return if (calls?.isNotEmpty() == true) {
            TYPE_CALL
        } else {
            if (payments?.isNotEmpty() == true) {
                TYPE_PAYMENT
            } else if (subscriptions?.isNotEmpty() == true) {
                TYPE_SUBSCRIPTION
            } else if (smss?.isNotEmpty() == true) {
                TYPE_SMS
            } else if (verificationPhones?.isNotEmpty() == true) {
                TYPE_VERIFICATION_PHONE
            } else {
                TYPE_EMPTY
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Position 0 is enough, since every row shares one type.
        val type = getItemViewType(0)
        when {
            type == TYPE_CALL -> {
                val his = holder as HistoryViewHolder
                // Each edit is relayed to callListener. removeItem and onItemLongClick pass the
                // position this row was bound at, while insertItem and setItem pass the index they
                // receive.
                his.bindCall(calls!![position], object : ItemListEditor<Call> {
                    override fun insertItem(index: Int, item: Call) {
                        callListener?.insertItem(index, item)
                    }

                    override fun setItem(index: Int, item: Call) {
                        callListener?.setItem(index, item)
                    }

                    override fun removeItem(index: Int, item: Call) {
                        callListener?.removeItem(position, item)
                    }

                    override fun onItemLongClick(index: Int, item: Call) {
                        callListener?.onItemLongClick(position, item)
                    }
                })
            }
            type == TYPE_PAYMENT -> {
                val his = holder as PaymentViewHolder
                his.bind(payments!![position])
            }
            type == TYPE_SUBSCRIPTION -> {
                val sub = holder as SubscriptionViewHolder
                // Results from the row go straight to reSubListener, if one is set.
                sub.bindSubscription(subscriptions!![position], object : ResultCallback<Subscription> {
                    override fun onResult(item: Subscription) {
                        reSubListener?.onResult(item)
                    }

                })
            }
            type == TYPE_SMS -> {
                val his = holder as SmsViewHolder
                // Relays edits to smsListener the same way the call branch does, including the
                // bound position for removeItem and onItemLongClick.
                his.bindSms(smss!![position], object : ItemListEditor<SmsVO> {
                    override fun insertItem(index: Int, item: SmsVO) {
                        smsListener?.insertItem(index, item)
                    }

                    override fun setItem(index: Int, item: SmsVO) {
                        smsListener?.setItem(index, item)
                    }

                    override fun removeItem(index: Int, item: SmsVO) {
                        smsListener?.removeItem(position, item)
                    }

                    override fun onItemLongClick(index: Int, item: SmsVO) {
                        smsListener?.onItemLongClick(position, item)
                    }
                })
            }
            type == TYPE_VERIFICATION_PHONE -> {
                val verification = holder as VerificationHolder
                verification.bind(verificationPhones!![position], object : ResultCallback<VerificationPhone> {
                    override fun onResult(item: VerificationPhone) {
                        reVerificationListener?.onResult(item)
                    }

                })
            }
            else -> {
                // Placeholder text follows the first list that is non-null, even if it is empty.
                // For example, setCalls(mutableListOf()) gives the no_recent_calls text. If every
                // list is null, no text is bound.
                val icon = holder as IconTextViewHolder
                if (calls != null) {
                    icon.bindText(ResourceHelper.getString(R.string.no_recent_calls))
                } else if (payments != null) {
                    icon.bindText(ResourceHelper.getString(R.string.no_payments))
                } else if (subscriptions != null) {
                    icon.bindText(ResourceHelper.getString(R.string.no_subscriptions))
                } else if (smss != null) {
                    icon.bindText(ResourceHelper.getString(R.string.no_sms))
                } else if (verificationPhones != null) {
                    icon.bindText(ResourceHelper.getString(R.string.no_subscriptions))
                }
            }
        }

    }

    /**
     * Maps each record type to its holder; any other value, TYPE_EMPTY included, gets the
     * icon-and-text holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_CALL) {
            HistoryViewHolder.create(activity)
        } else if (viewType == TYPE_PAYMENT) {
            PaymentViewHolder.create(activity)
        } else if (viewType == TYPE_SUBSCRIPTION) {
            SubscriptionViewHolder.create(activity)
        } else if (viewType == TYPE_SMS) {
            SmsViewHolder.create(activity)
        } else if (viewType == TYPE_VERIFICATION_PHONE) {
            VerificationHolder.create(activity)
        } else {
            IconTextViewHolder.create(activity, parent)
        }
    }

    fun removeCall(position: Int): Call? {
        // An empty list or an out-of-range position returns null and changes nothing.
        if (!isCallsEmpty() && calls!!.size > position) {
            val call = calls?.removeAt(position)
            // Once the last call is gone, the shown kind switches to another list or to the
            // placeholder, so the whole list must be redrawn.
            if (isCallsEmpty()) {
                notifyDataSetChanged()
                return call
            }
            // Otherwise, rows from position onward are rebound so the positions captured in their
            // callbacks match. For example, with 5 calls, removing position 1 leaves 4 and rebinds
            // 3 rows starting at 1.
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, calls?.size!! - position)
            return call
        }
        return null
    }

    fun removeSms(position: Int): SmsVO? {
        if (!isSmsEmpty() && smss!!.size > position) {
            // Same steps as removeCall, applied to the SMS list.
            val sms = smss?.removeAt(position)
            if (isSmsEmpty()) {
                notifyDataSetChanged()
                return sms
            }
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, smss?.size!! - position)
            return sms
        }
        return null
    }
}
