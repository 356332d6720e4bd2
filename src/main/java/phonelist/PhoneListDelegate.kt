package phonelist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.been.MelteRexListVO
import com.mirelor.ui.adapter.MelteRexAdapter

/**
 * The row logic MelteRexAdapter hands its list to: which rows the numbers give, their holders and
 * binding, and the selection state.
 */
interface PhoneListDelegate {
    fun getItemCount(data: MelteRexListVO?): Int
    fun getItemViewType(position: Int, data: MelteRexListVO?): Int
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun bindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, data: MelteRexListVO,
        listener: MelteRexAdapter.MelteRexListener, change: MelteRexAdapter.OnItemClickListener
    )
    /** The list and whether the anonymous and verification rows show. */
    fun setData(mData: MelteRexListVO, showHeader: Boolean, showFooter: Boolean)
    fun setPhoneClickListener(l: MelteRexAdapter.OnPhoneClickListener)
    fun setLoading(loading: Boolean) {}
    /** Whether a picked number may be handed on. */
    fun canConfirm(): Boolean = true
    fun reset() {}
    fun reload() {}
}
