/*
 * Supplies the row count, view types, view holders and row bindings for a phone-number list
 * adapter. It shows either a single header row for data flagged empty, or one row per entry in
 * virtualPhones. Tapping a row stores the tapped phone and its position, then passes the position
 * to the adapter's item-click callback. Later binds compare each row with the stored phone to mark
 * it selected. reload clears both the stored position and phone, while reset clears only the
 * position.
 */
package app.phonelist

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.ui.adapter.MelteRexAdapter
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.ui.viewHolder.PhoneNumberViewHolder2
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ViewClickListener
import phonelist.PhoneListDelegate
import recyclerbase.BaseViewHolder

/***
 * 号码列表适配器
 */
class PhoneListPresenter(
    // 宿主活动/Activity
    private val activity: BaseActivity,
    // 适配器
    adapter: MelteRexAdapter
) : PhoneListDelegate {

    // ItemView 的类型: 空数据
    private var emptyViewType // empty view
            = 0

    // ItemView 的类型: 号码
    private val phoneViewType // phone number
            = 1 shl 1

    private var selectionListener: MelteRexAdapter.OnPhoneClickListener? = null

    // 选择的位置
    private var selectedPosition = -1

    // 选择的号码数据
    private var selectedPhone: MelteRex? = null

    /**
     * data must be non-null here, or the non-null assertion throws.
     */
    private fun countPhones(data: MelteRexListVO?): Int {
        return data!!.virtualPhones.size
    }

    override fun setLoading(isLoading: Boolean) = Unit


    override fun reload() {
        selectedPosition = -1
        selectedPhone = null
    }

    /**
     * Unlike reload, keeps selectedPhone, so the highlighted row still shows after a
     * reset.
     */
    override fun reset() {
        selectedPosition = -1
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun setData(mData: MelteRexListVO, animated: Boolean, refresh: Boolean) {

    }

    /**
     * 获取 ItemView 的类型
     */
    override fun getItemViewType(position: Int, data: MelteRexListVO?): Int {
        val dataCount = countPhones(data)
        return when {
            // The empty flag is checked first, so a list flagged empty gives type 0 whatever its
            // count.
            data?.isEmpty == true -> emptyViewType
            // phoneViewType is 1 shl 1 = 2, and positions at or past the count fall back to 0.
            // With 3 phones, positions 0 to 2 give 2 and position 3 gives 0.
            dataCount > 0 && position < dataCount -> phoneViewType
            else -> 0
        }
    }

    override fun canConfirm(): Boolean = true

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: BaseViewHolder = when {
            // Type 0 covers the empty case and any fallback position, and gets the icon-and-text
            // holder.
            viewType == 0 -> {
                IconTextViewHolder.create(activity, parent)
            }
            (viewType and 0xf) > 0 -> {
                // Any type with a nonzero low nibble lands here. For example 2 and 0xf = 2, so
                // phone rows get this holder.
                PhoneNumberViewHolder2.create(activity)
            }
            else -> throw IllegalStateException("not found viewType: $viewType")
        }
        return vh
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: MelteRexListVO,
                                  listener: MelteRexAdapter.MelteRexListener,
                                  itemClickListener: MelteRexAdapter.OnItemClickListener) {
        // Recomputed with the same rules that produced the holder's type, so each branch's cast
        // matches the holder built for it.
        val viewType = getItemViewType(position, data)
        when {
            viewType == 0 -> {
                // Group
                val itemViewHolder = holder as IconTextViewHolder
                // The header row shows the recent-call string resource.
                itemViewHolder.bindText(ResourceHelper.getString(R.string.recent_call))
            }
            (viewType and 0xf) > 0 -> {
                // Phone Number
                val itemViewHolder = holder as PhoneNumberViewHolder2

                when (viewType) {
                    phoneViewType -> {
                        // Direct indexing is in range because the phone type is only returned for
                        // positions below the count.
                        val melteRex = data.virtualPhones[position]

                        // For example, telCode 86 and phone 12345 give "(+86)12345".
                        val phoneNumber = "(+" + melteRex.telCode + ")" + melteRex.phone
                        val hint = melteRex.hint
                        val phoneType: PhoneNumberViewHolder2.PhoneType
                        phoneType = PhoneNumberViewHolder2.PhoneType.NewPhoneNumber
                        // The selected flag compares both the phone and telCode fields.
                        itemViewHolder.bindNumber(phoneNumber, hint, phoneType,
                                object : ViewClickListener {
                                    // The listener captures this bind's data and position, so a
                                    // click stores the entry as it was bound.
                                    override fun onClick(view: View) {
                                        // 更新已选择的数据
                                        selectedPhone = data.virtualPhones[position]
                                        // The selection is stored before the callback runs, so a
                                        // rebind started from the callback already marks this row.
                                        selectedPosition = position

                                        // 点击 Item 的回调
                                        itemClickListener.onItemClick(position)
                                    }
                                }, selectedPhone?.let { it.phone == melteRex.phone && it.telCode == melteRex.telCode } ?: false)

                    }
                }

            }
        }
    }

    override fun setPhoneClickListener(selectionListener: MelteRexAdapter.OnPhoneClickListener) {
        this.selectionListener = selectionListener
    }

    override fun getItemCount(data: MelteRexListVO?): Int {
        return when {
            data == null -> 0
            // Empty data still yields one row, which is the type-0 header.
            data.isEmpty -> 1
            else -> {
                val dataCount = countPhones(data)
                LogUtils.t("count $dataCount")
                dataCount
            }
        }
    }

}
