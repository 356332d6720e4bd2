/*
 * Shows a list of call recordings and keeps one row selected, reporting each change of selection
 * to a SelectListener. Each bound row gets a MediaActionListener holding its record and the
 * position it had when bound. The row's delete, share and click actions go through that listener
 * and act on the adapter's shared list and selectedIndex. setItems supplies the data and reports
 * the selected record once the list is nonempty. Deleting asks for confirmation, removes the
 * record from the list and from the record store, moves the selection and rebinds the rows that
 * shifted.
 */
package com.mirelor.ui.adapter

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.record.CallRecord2
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.viewHolder.CallRecordViewHolder
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import app.dialog.MessageDialogBuilder
import logging.Logger
import java.io.File

class MediaSelectAdapter(
    private val activity: BaseActivity,
    private val listener: MediaSelectAdapter.SelectListener
) : RecyclerView.Adapter<CallRecordViewHolder>() {

    /**
     * Index into items of the highlighted row; setItems does not reset it, so a new list is
     * reported at the same index.
     */
    private var selectedIndex = 0//默认选择第一个
    private var items: MutableList<CallRecord2>? = null


    fun setItems(data: MutableList<CallRecord2>) {
        this.items = data
        notifyDataSetChanged()
        if (this.items.isNullOrEmpty().not()) {
            // Reports the selection as soon as data arrives, so with a fresh adapter the listener
            // gets the first record.
            listener.onItemSelected(items!![selectedIndex])
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: CallRecordViewHolder, position: Int) {
        items?.let {
            val data = it[position]
            data?.let { record ->
                holder.bind(record,
                    position == selectedIndex,
                    MediaActionListener(
                        record,
                        position
                    )
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallRecordViewHolder = CallRecordViewHolder.create(activity)

    /**
     * The position is fixed when the row is bound, so rows after a deletion must be rebound before
     * their actions give the right index again.
     */
    inner class MediaActionListener(
        private val record: CallRecord2,
        private val position: Int
    ) : CallRecordViewHolder.CallRecordListener {

        override fun onDelete() {
            // Only the confirm button deletes; cancel just closes the dialog.
            MessageDialogBuilder(activity)
                .setMessageRes(R.string.record_delete_confirm)
                .setNegativeButton(R.string.confirm, { dialog, _ ->
                    items?.removeAt(position).also {
                        PingMeApplication.mApp.recordDaoManager.delete(it)
                    }
                    notifyItemRemoved(position)
                    // Keeps the selection on a sensible record: with selectedIndex 3, deleting row
                    // 1 gives 2, so it stays on the same record; deleting row 3 also gives 2, the
                    // row before it; selectedIndex 0 stays 0, so the next record takes its place.
                    if (this@MediaSelectAdapter.selectedIndex > 0 && this@MediaSelectAdapter.selectedIndex >= position)
                        this@MediaSelectAdapter.selectedIndex--

                    if (this@MediaSelectAdapter.selectedIndex > -1) {
                        if (items.isNullOrEmpty().not()) {
                            // Rebinds from the deleted row or the selection, whichever comes
                            // first, to the end so the highlight and the stored positions refresh.
                            val start = minOf(position, this@MediaSelectAdapter.selectedIndex)
                            this@MediaSelectAdapter.notifyItemRangeChanged(
                                start,
                                items!!.size - start
                            )
                            // The listener gets the new selection, or null once the list is empty.
                            listener.onItemSelected(items!![this@MediaSelectAdapter.selectedIndex])
                        } else
                            listener.onItemSelected(null)
                    } else
                        listener.onItemSelected(null)
                    dialog?.dismiss()
                }, true)
                .setPositiveButton(R.string.cancel)
                .create()
                .show()
        }

        override fun onShare() {
            Logger.debug("record share:${record.path}")
            // The recording file is offered as audio/x-wav through a chooser titled with the
            // activity title; if no app can take it, only a warning is logged.
            val intent = AppUtils.buildShareIntent(
                "audio/x-wav",
                File(record.path),
                ResourceHelper.getString(R.string.music_share_msg)
            )

            if (AppUtils.canResolve(intent))
                activity.startActivity(
                    Intent.createChooser(
                        intent,
                        this@MediaSelectAdapter.activity.title
                    )
                )
            else
                Logger.warn("没有可分享的app")
        }

        //监听item 点击事件
        override fun onClick() {
            val preIndex = selectedIndex
            selectedIndex = position
            // Both the old and the new row are redrawn so the highlight moves; clicking the
            // selected row redraws it and reports it again.
            notifyItemChanged(preIndex)
            notifyItemChanged(selectedIndex)
            listener.onItemSelected(items!![position])
        }
    }

    interface SelectListener {
        fun onItemSelected(record: CallRecord2?)
    }
}
