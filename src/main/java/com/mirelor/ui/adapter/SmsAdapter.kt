/*
 * Shows SMS messages newest first, or a single placeholder row, and keeps them in smsData together
 * with an isRegister flag. loadSmsList removes duplicates and sorts off the main thread, then
 * onMergeSuccess joins the result with the held messages on the main thread, marks the data
 * registered and redraws. resetSmsList clears the messages and the flag. The remove methods take a
 * message out by position or by a room id built from its phone fields.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rx.SchedulerProvider
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.NormalSmsListVO
import com.mirelor.been.SmsVO
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.ui.viewHolder.SmsViewHolder2
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ItemListEditor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging.Logger

class SmsAdapter(private val activity: BaseActivity, private val listener: ItemListEditor<SmsVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until a load or reset creates it. While it is null, the list shows no rows.
     */
    private var smsData: NormalSmsListVO? = null

    /**
     * These are the codes getItemViewType returns. typeSms and typeEmpty both build an
     * IconTextViewHolder, and message rows get typeNotRegistered.
     */
    private val typeNotRegistered = 1
    private val typeSms = 2
    private val typeEmpty = 3

    /**
     * The arguments are reversed, so sorting puts later dates first.
     */
    private fun compareByDateDesc(p1: SmsVO, p2: SmsVO): Int {
        return p2.date.compareTo(p1.date)
    }

    /**
     * Runs inside the Observable, so it is called on the thread given to subscribeOn. It only
     * builds the new list; onMergeSuccess merges it with the held list and stores it on the main thread.
     */
    private fun mergeSmsList(newList: List<SmsVO>, emitter: ObservableEmitter<Any>) {
        // The HashSet drops repeated messages; the order is then rebuilt by the sort.
        val hashSet = HashSet<SmsVO>()
        hashSet.addAll(newList)
        val smsList = hashSet.toMutableList()
        smsList.sortWith(Comparator { p1, p2 -> this.compareByDateDesc(p1, p2) })
        emitter.onNext(smsList)
    }

    /**
     * Stores the merged list on the main thread, where the list is laid out, so a row keeps its
     * type from its creation to its binding. Loading marks the data as registered.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onMergeSuccess(o: Any) {
        // The holder is created here when a load happens before any reset.
        if (smsData == null) {
            smsData = NormalSmsListVO()
        }
        smsData!!.isRegister = true
        // New messages go in first and held ones after. A held message equal to a new one does not
        // replace it, so equal entries from both lists collapse to one before the re-sort.
        val hashSet = HashSet<SmsVO>(o as List<SmsVO>)
        hashSet.addAll(smsData!!.smsList ?: emptyList())
        val smsList = hashSet.toMutableList()
        smsList.sortWith(Comparator { p1, p2 -> this.compareByDateDesc(p1, p2) })
        smsData!!.smsList = smsList
        notifyDataSetChanged()
    }

    private fun onMergeError(e: Throwable) {
        // On failure the held list stays as it was, and the rows are still redrawn.
        Logger.error(e)
        notifyDataSetChanged()

    }

    /**
     * Empties smsList in place and sends no notify call, so the displayed rows change only on a
     * later notify. The cast needs smsList to be a mutable list at runtime.
     */
    fun clearSmsList() {
        if (smsData == null) return
        (smsData!!.smsList as MutableList<SmsVO>).clear()
    }

    /**
     * Removes only the first message whose built room id equals roomId. For example, fromTelCode
     * "1", fromPhone "555", not free, toTelCode "44" and toPhone "777" give 1555_SMS_44777.
     */
    fun removeSmsByRoomId(roomId: String) {
        if (smsData == null) return
        if (smsData!!.smsList == null||smsData!!.smsList.isEmpty()) return
        for (index in 0 until smsData!!.smsList.size) {
            val temp = smsData!!.smsList[index]
            // room id: sender number, channel marker, recipient number
            val buf = StringBuffer(temp.fromTelCode)
            buf.append(temp.fromPhone)
            if (temp.isFree) {
                buf.append("_Free_")
            } else {
                buf.append("_SMS_")
            }
            buf.append(temp.toTelCode).append(temp.toPhone)
            if (buf.toString() == roomId) {
                (smsData!!.smsList as MutableList<SmsVO>).removeAt(index)
                // Removing the last message brings up the empty row, so the count stays one.
                if (smsData!!.smsList.isEmpty()) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRemoved(index)
                    notifyItemRangeChanged(index, smsData!!.smsList.size - index)
                }
                // The loop range was fixed before the removal, so the break also stops indexing
                // past the shortened list.
                break;
            }
        }

    }


    /**
     * Returns null, and changes nothing, when there is no data, the data is not registered, or
     * position is not below the list size.
     */
    fun removeSmsAt(position: Int): SmsVO? {
        if (smsData!=null && !smsData!!.isRegister) return null
        if (smsData == null) return null
        if (smsData!!.smsList.size > position) {
            val removeVo = (smsData!!.smsList as MutableList<SmsVO>).removeAt(position)
            if (smsData!!.smsList.isEmpty()) {
                notifyDataSetChanged()
                return removeVo
            }
            // Later rows move up one. The range-changed call rebinds them, because each bind
            // captures its position for the row callbacks.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, smsData!!.smsList.size - position)
            return removeVo
        }
        return null
    }

    /**
     * Afterwards getItemCount is 1 and getItemViewType returns typeSms, so one placeholder row
     * shows until loadSmsList marks the data registered again.
     */
    fun resetSmsList() {
        if (smsData == null) {
            smsData = NormalSmsListVO()
        }
        smsData!!.isRegister = false
        (smsData!!.smsList as MutableList<SmsVO>).clear()
        notifyDataSetChanged()
    }

    /**
     * The adapter is notified only from the subscriber callbacks, on the main thread, where
     * onMergeSuccess replaces smsList.
     */
    fun loadSmsList(list: MutableList<SmsVO>) {
        // mergeSmsList reads only the passed list. smsData is touched only in the callbacks on the
        // main thread.
        Observable.create(ObservableOnSubscribe<Any> {
            mergeSmsList(list, it)
        })
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe({ o -> onMergeSuccess(o) }, { throwable -> onMergeError(throwable) })


    }


    /**
     * No data gives 0 rows. Unregistered data, or registered data with no messages, gives 1
     * placeholder row. Otherwise there is one row per message, so registered data with 4 messages
     * gives 4 rows.
     */
    override fun getItemCount(): Int {
        if (smsData == null) {
            return 0
        }
        if (!smsData!!.isRegister) {
            return 1
        }
        if (smsData!!.smsList.isEmpty()) {
            return 1
        }
        return smsData!!.smsList.size
    }

    /**
     * Checks the same states as getItemCount but ignores the position, so all rows in one state
     * share a type.
     */
    override fun getItemViewType(position: Int): Int {
        if (smsData != null && !smsData!!.isRegister) {
            return typeSms
        }
        return if (smsData != null && smsData!!.smsList.isEmpty()) {
            typeEmpty
        } else typeNotRegistered
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == typeSms) {
            (holder as IconTextViewHolder).bindIconWithSize(ResourceHelper.getString(R.string.about_contact_bookpermission), R.drawable.item_contact_status, true)
        } else if (getItemViewType(position) == typeEmpty) {
            (holder as IconTextViewHolder).bindIconWithSize(ResourceHelper.getString(R.string.about_contact_bookpermission), R.drawable.item_contact_status, true)
        } else {
            (holder as SmsViewHolder2).bind(smsData!!.smsList[position], object : ItemListEditor<SmsVO> {
                // Forwards the adapter position captured at bind time instead of the index the
                // holder passes in.
                override fun insertItem(index: Int, item: SmsVO) {
                    listener.insertItem(position, item)
                }

                // Unlike insertItem and setItem, this passes the holder's index through unchanged.
                override fun removeItem(index: Int, item: SmsVO) {
                    listener.removeItem(index, item)
                }

                override fun setItem(index: Int, item: SmsVO) {
                    listener.setItem(position, item)
                }
            })
        }
    }

    /**
     * getItemViewType ignores its argument, so the viewType passed in acts only as a position. The
     * holder built follows the adapter's current state.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (getItemViewType(viewType) == typeSms) {
            return IconTextViewHolder.create(activity, parent)
        } else if (getItemViewType(viewType) == typeEmpty) {
            return IconTextViewHolder.create(activity, parent)
        }
        return SmsViewHolder2.create(activity)
    }
}
