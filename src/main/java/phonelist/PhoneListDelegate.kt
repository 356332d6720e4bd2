package phonelist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.been.MelteRexListVO
import com.mirelor.ui.adapter.MelteRexAdapter

/** Renders MelteRexAdapter's rows: the view types, the count, the holders and their binding. */
interface PhoneListDelegate {
    fun canConfirm(): Boolean
    fun reset()
    fun reload()
    fun setData(data: MelteRexListVO, anonymous: Boolean, verification: Boolean)
    fun setPhoneClickListener(l: MelteRexAdapter.OnPhoneClickListener)
    fun setLoading(loading: Boolean)
    fun getItemViewType(position: Int, data: MelteRexListVO?): Int
    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: MelteRexListVO,
                       listener: MelteRexAdapter.MelteRexListener, change: MelteRexAdapter.OnItemClickListener)
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun getItemCount(data: MelteRexListVO?): Int
}
