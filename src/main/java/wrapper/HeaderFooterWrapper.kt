/*
 * Puts a list of header views in front of another adapter's rows in a RecyclerView. A position
 * below the header count is a header, and its view type is a base value plus the header's index.
 * Every other position, with its view type and binding, goes to the inner adapter after the header
 * count is subtracted. An observer on the inner adapter passes its change notices on, with
 * positions moved up by the same count.
 */
package wrapper

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows header views above the rows of another adapter. Positions past the headers are the inner
 * adapter's, shifted by the header count, and the inner adapter's change notices are passed on
 * shifted the same way.
 */
class HeaderFooterWrapper<T>(adapter: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @Suppress("UNCHECKED_CAST")
    private val inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val headers = ArrayList<View>()

    init {
        // The observer is registered once, at construction. Each callback reads headers.size when
        // it fires, so with two headers an insert at 0 of count 3 is reported at 2.
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + headers.size, count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) =
                notifyItemRangeChanged(start + headers.size, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + headers.size, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + headers.size, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) {
                // A moved range is reported one row at a time, each row's source and target
                // shifted by the header count.
                for (i in 0 until count) notifyItemMoved(from + headers.size + i, to + headers.size + i)
            }
        })
    }

    fun addHeaderView(view: View) {
        headers.add(view)
    }

    fun getHeadersCount(): Int = headers.size

    override fun getItemViewType(position: Int): Int =
        if (position < headers.size) HEADER_TYPE + position else inner.getItemViewType(position - headers.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val index = viewType - HEADER_TYPE
        // This reverses getItemViewType: type 100001 gives index 1. Any type whose index is not a
        // header index goes to the inner adapter.
        if (index in headers.indices) return object : RecyclerView.ViewHolder(headers[index]) {}
        return inner.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows are left alone, since their views are built already.
        if (position >= headers.size) inner.onBindViewHolder(holder, position - headers.size)
    }

    override fun getItemCount(): Int = headers.size + inner.itemCount

    companion object {
        private const val HEADER_TYPE = 100000
    }
}
