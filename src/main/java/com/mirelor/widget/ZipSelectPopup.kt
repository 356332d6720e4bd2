/*
 * Shows a popup that lists entries in a recycler view with a search box, tracks one selected entry
 * and reports it when Done is pressed. initViews loads the full list from LanguageCache on a
 * worker thread. Back on the main thread, it fills the adapter, preselects the entry whose tag2
 * equals the stored zip code and scrolls to that entry. Typing filters the list through
 * LanguageCache.search, and clearing the box restores the full list with the stored selection. A
 * tap goes from ZipViewHolder through ZipAdapter, which moves the highlight, to selectedZip, and
 * onDoneClick saves that entry and calls mListener.
 */
package com.mirelor.widget

import android.annotation.SuppressLint
import android.text.Editable
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ZipVO
import com.mirelor.utils.LanguageCache
import com.mirelor.utils.FormatUtils as StringUtils
import app.dialog.BasePopup
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.rx.SchedulerProvider
import recyclerbase.BaseRecyclerAdapter
import recyclerbase.BaseViewHolder
import app.dao.manager.UserSettingsStore

class ZipSelectPopup(activity: BaseActivity, private val mListener: OnItemClickListener2<ZipVO>) : BasePopup(activity) {
    /**
     * Holds the last entry the adapter reported, or null when nothing is selected; search results
     * reset it to null until a row is tapped.
     */
    private var selectedZip: ZipVO? = null
    private val layoutManager = WrapContentLinearLayoutManager(activity)
    /**
     * The adapter callback only records the entry; nothing is saved or reported to mListener until
     * Done is pressed.
     */
    private val adapter = ZipAdapter(activity, object : OnItemClickListener2<ZipVO?> {
        override fun onItemClick(vo: ZipVO?) {
            selectedZip = vo
        }
    })

    protected override fun getLayoutId(): Int {
        return 2131493085
    }

    override fun getHeaderView(): View? {
        return LayoutInflater.from(activity).inflate(2131493108, null)
    }

    protected override fun hasScrollView(): Boolean {
        return false
    }

    override fun getDismissListener(): PopupWindow.OnDismissListener? {
        return PopupWindow.OnDismissListener { onDismiss() }
    }

    private fun onDismiss() {}

    override fun initViews() {
        val closeButton: MyTextView = contentView.findViewById(R.id.cancel)
        val confirmButton: MyTextView = contentView.findViewById(R.id.done)
        closeButton.setOnClickListener { v: View -> onCancelClick(v) }
        confirmButton.setOnClickListener { v: View -> onDoneClick(v) }
        val recyclerView: MyRecyclerView = contentView.findViewById(R.id.recyclerView)
        // Kept as a field so the delayed scroll callbacks below can reach it.
        recyclerView.setLayoutManager(layoutManager)
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        // emitZipList only calls onNext, so the observer receives one list; an exception while
        // reading the list goes to onError, which does nothing, and the list stays empty.
        Observable.create<List<ZipVO>> { emitter -> emitZipList(emitter) }
                .subscribeOn(SchedulerProvider.worker())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(object : Observer<List<ZipVO>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(zips: List<ZipVO>) {
                        // setData returns the row matching the stored zip code; the scroll is
                        // posted about 100 ms later so the new data can be laid out first.
                        val index = adapter.setData(zips, true)
                        Choreographer.getInstance().postFrameCallbackDelayed({ layoutManager.scrollToPosition(index) }, 100)
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
        val searchCodeEditText: EditText = contentView.findViewById(R.id.searchCode)
        searchCodeEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                val zipCode = s.toString()
                // Empty text restores the full list and highlights the stored code; any other text
                // shows search results with nothing highlighted.
                if (StringUtils.isEmpty(zipCode)) {
                    val index = adapter.setData(LanguageCache.getAllLanguages(), true)
                    Choreographer.getInstance().postFrameCallbackDelayed({ layoutManager.scrollToPosition(index) }, 100)
                } else {
                    adapter.setData(LanguageCache.search(zipCode), false)
                }
            }
        })
    }

    private fun emitZipList(emitter: ObservableEmitter<List<ZipVO>>) {
        // Runs on SchedulerProvider.worker() because of subscribeOn.
        val zips: List<ZipVO> = LanguageCache.getAllLanguages()
        emitter.onNext(zips)
    }

    private fun onCancelClick(v: View) {
        popupLayout?.dismiss()
    }

    private fun onDoneClick(v: View) {
        // With nothing selected, Done only dismisses, without saving or calling mListener.
        if (selectedZip != null) {
            // The chosen item's tag2 is saved only when Done is pressed.
            UserSettingsStore.setZipCode(selectedZip!!.tag2)
            mListener.onItemClick(selectedZip!!)
        }
        popupLayout?.dismiss()
    }

    inner class ZipAdapter(activity: BaseActivity, private val listener: OnItemClickListener2<ZipVO?>) : BaseRecyclerAdapter<ZipViewHolder>(activity) {
        private var zips: List<ZipVO> = ArrayList()
        /**
         * -1 means no row is highlighted.
         */
        private var selectedPosition = -1
        override fun getItemCount(): Int {
            return zips.size
        }

        /**
         * The click closure captures position as it was at bind time.
         */
        override fun onBindViewHolder(holder: ZipViewHolder, @SuppressLint("RecyclerView") position: Int) {
            holder.bind(zips[position], object : OnItemClickListener2<ZipVO> {
                override fun onItemClick(vo: ZipVO) {
                    listener.onItemClick(vo)
                    // Tapping the highlighted row only reports it again; otherwise the old and new
                    // rows are both rebound, so only one row shows as selected.
                    if (selectedPosition != position) {
                        val tmp = selectedPosition
                        selectedPosition = position
                        notifyItemChanged(tmp)
                        notifyItemChanged(selectedPosition)
                    }
                }
            }, position == selectedPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZipViewHolder {
            val activity: BaseActivity = mActivity
            val view = LayoutInflater.from(mActivity).inflate(2131493019, null)
            return ZipViewHolder(activity, view)
        }

        /**
         * Given stored code "B" and the list [A, B, C] with the flag set, it reports B, highlights
         * row 1 and returns 1; the loop stops at the first match.
         */
        fun setData(zips: List<ZipVO>, isFindLocatedZip: Boolean): Int {
            val zipCode = UserSettingsStore.getZipCode()
            // An empty list, or a call with the flag off as in search, clears the highlight and
            // reports null, so selectedZip is reset.
            if (zips.size > 0 && isFindLocatedZip) {
                for (i in zips.indices) {
                    if (zips[i].tag2 == zipCode) {
                        listener.onItemClick(zips[i])
                        selectedPosition = i
                        break
                    }
                }
            } else {
                listener.onItemClick(null)
                selectedPosition = -1
            }
            this.zips = zips
            // Rebinds every row so the new highlight state is shown.
            notifyDataSetChanged()
            return selectedPosition
        }
    }

    inner class ZipViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
        /**
         * show carries the highlight state into setShowState, and each click reports vo back
         * through the adapter's closure.
         */
        fun bind(vo: ZipVO, listener: OnItemClickListener2<ZipVO>, show: Boolean) {
            view.findViewById<MyTextView>(R.id.item).text = vo.tag1
            view.findViewById<MyTextView>(R.id.item).setOnClickListener { listener.onItemClick(vo) }
            view.findViewById<MyTextView>(R.id.item).setShowState(show)
        }
    }
}
