/*
 * Shows a searchable list of phone strings in a popup, lets the user pick one and hands the pick
 * to the listener on done. Search input is debounced through a handler: each edit cancels the
 * pending search and schedules filterItems 100 ms later. filterItems keeps the entries that
 * contain the text and feeds them to the adapter. The adapter and the popup share selectPhone,
 * which starts as the passed value, changes on row taps and is what onDoneClick reports.
 */
package com.mirelor.widget

import android.annotation.SuppressLint
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.dialog.BasePopup
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseRecyclerAdapter
import recyclerbase.BaseViewHolder

class SelectPhonePopup(
    activity: BaseActivity,
    private val mListener: OnItemClickListener2<String>,
    data: List<String>,
    private var selectPhone: String,
) :
    BasePopup(activity) {

    override fun getHeaderView(): View =
        LayoutInflater.from(activity).inflate(2131493108, null)

    /**
     * Reads layoutManager, adapter, handler and searchRunnable, which are declared further down,
     * so it may only run after this class's property initializers.
     */
    override fun initViews() {
        // The cancel button is hidden, yet it keeps its dismiss listener.
        contentView.findViewById<MyTextView>(R.id.cancel).visibility = View.GONE
        contentView.findViewById<MyTextView>(R.id.cancel).setOnClickListener { v: View ->
            onCancelClick(
                v
            )
        }
        val titleView: TextView = contentView.findViewById(R.id.title)
        titleView.text = ResourceHelper.getString2(2131689554)
        contentView.findViewById<TextView>(R.id.detail).text =
            ResourceHelper.getString2(2131689968)
        contentView.findViewById<MyTextView>(R.id.done).setOnClickListener { v: View ->
            onDoneClick(
                v
            )
        }
        contentView.findViewById<ImageView>(R.id.close).setOnClickListener { v: View ->
            onClearClick(
                v
            )
        }
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        // The first run uses an empty searchText, and every string contains the empty string, so
        // the full list is shown.
        handler.post(searchRunnable)
        contentView.findViewById<EditText>(R.id.searchCode)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    searchText = s.toString()
                    contentView.findViewById<ImageView>(R.id.close).visibility =
                        if (TextUtils.isEmpty(searchText)) View.INVISIBLE
                        else View.VISIBLE
                    // Together with removeCallbacks in onTextChanged, this means only the last of
                    // several quick edits triggers a filter, 100 ms after that edit.
                    handler.postDelayed(searchRunnable, 100)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    handler.removeCallbacks(searchRunnable)
                }
            })
    }

    override fun getLayoutId(): Int =
        2131493085

    override fun hasScrollView(): Boolean {
        return false
    }

    override fun getDismissListener(): PopupWindow.OnDismissListener =
        PopupWindow.OnDismissListener { this.onDismissed() }

    private val layoutManager: WrapContentLinearLayoutManager = WrapContentLinearLayoutManager(
        activity
    )
    private val adapter: PhoneListAdapter = PhoneListAdapter(activity)
    var searchText: String = ""
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * popup.
     */
    private val handler: Handler = Handler()
    private val searchRunnable: Runnable = Runnable { filterItems(data) }

    private fun onCancelClick(view: View?) {
        popupLayout?.dismiss()
    }

    /**
     * Reports selectPhone even when the current filter hides that row.
     */
    private fun onDoneClick(view: View?) {
        mListener.onItemClick(selectPhone)
        popupLayout?.dismiss()
    }

    private fun onClearClick(view: View?) {
        // Setting empty text also fires the watcher, which hides the clear icon and reschedules
        // the search.
        contentView.findViewById<EditText>(R.id.searchCode).setText("")
        searchText = ""
    }

    private fun onDismissed() {
    }

    private fun filterItems(data: List<String>) {
        val items: MutableList<String> = ArrayList()
        for (item in data) {
            // The match is a plain case-sensitive substring test.
            if (!item.contains(searchText)) continue
            items.add(item)
        }
        // An empty result swaps the detail text for a different string.
        contentView.findViewById<TextView>(R.id.detail).text =
            if (items.isEmpty()) ResourceHelper.getString2(2131689825) else ResourceHelper.getString2(
                2131689968
            )
        adapter.setData(items)
    }

    inner class PhoneListAdapter(activity: BaseActivity) :
        BaseRecyclerAdapter<PhoneItemViewHolder>(activity) {
        private var items: List<String> = ArrayList()
        private var selectedIndex = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneItemViewHolder {
            return PhoneItemViewHolder(
                mActivity, LayoutInflater.from(
                    mActivity
                ).inflate(2131493019, null)
            )
        }

        fun setData(data: List<String>) {
            items = data
            if (data.isNotEmpty()) {
                // Stops at the first string equal to selectPhone, and each mismatch before it
                // resets the index to -1. So ["a","b"] with "b" ends at 1, and a missing value
                // ends at -1.
                for (i in data.indices) {
                    if (data[i] == selectPhone) {
                        selectedIndex = i
                        break
                    }
                    selectedIndex = -1
                }
            } else selectedIndex = -1
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: PhoneItemViewHolder, @SuppressLint("RecyclerView") position: Int) {
            holder.bind(items[position], object : OnItemClickListener2<String> {
                override fun onItemClick(s: String) {
                    selectPhone = s
                    // Runs only when a different row is tapped: the old row is redrawn unselected
                    // and the new row selected.
                    if (selectedIndex != position) {
                        val lastSelectedIndex = selectedIndex
                        selectedIndex = position
                        notifyItemChanged(lastSelectedIndex)
                        notifyItemChanged(selectedIndex)
                    }
                }
            }, items[position] == selectPhone)
        }
    }

    inner class PhoneItemViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
        fun bind(data: String, listener: OnItemClickListener2<String>, selected: Boolean) {
            view.findViewById<MyTextView>(R.id.item).text = data
            view.findViewById<MyTextView>(R.id.item)
                .setOnClickListener { v: View -> onItemClick(listener, data, v) }
            // The selected flag comes from comparing the text with selectPhone, not from
            // selectedIndex.
            view.findViewById<MyTextView>(R.id.item).setShowState(selected)
        }

        private fun onItemClick(clickListener: OnItemClickListener2<String>, data: String, v: View) {
            clickListener.onItemClick(data)
        }
    }
}
