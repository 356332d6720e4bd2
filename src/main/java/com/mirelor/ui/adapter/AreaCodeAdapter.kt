/*
 * Builds a RecyclerView list where the user picks a country, a province and an area code from an
 * AreaCodeTreeVO, then picks one phone number from a NewNumberVO. Rows always come in the same
 * order: country, province, area code, the numbers, then a notice row when the number data is
 * empty. A picker row is hidden when its level has exactly one entry. The current choice lives in
 * the shared Selection2 indices. Tapping a picker row passes the entries to the registered pick
 * listener with a callback, and the callback writes the chosen index back, updates the tree's
 * default and reports the result through AreaCodeSelectedListener.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.Country
import com.mirelor.been.NewNumberVO
import com.mirelor.been.ProvinceV2 as Province
import com.mirelor.ui.activity.ChoosePlanActivity2
import com.mirelor.ui.viewHolder.NoticeViewHolder
import com.mirelor.ui.viewHolder.PhoneNumberHolder
import com.mirelor.ui.viewHolder.ProvidedViewHolder
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.OnItemClickListener2

/**
 * 地域项表适配器
 */
@SuppressLint("NotifyDataSetChanged")
class AreaCodeAdapter(
    private val activity: BaseActivity,
    private val listener: AreaCodeSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each pick listener stays null until its setter runs, and until then a tap on the matching
     * row does nothing.
     */
    private var countryListener: CountryPickListener? = null
    private var provinceListener: ProvincePickListener? = null
    private var areaCodeListener: AreaCodePickListener? = null
    /**
     * setNewNumber sets this when numbers arrive and notifyAreaCodeSelected clears it, so
     * confirmSelection only acts when numbers came after the last area-code report.
     */
    private var hasPendingSelection = false
    private var areaCodeTree = AreaCodeTreeVO()
    /**
     * The callback classes below read and write these indices directly, and every row count and
     * binding walks the tree through them.
     */
    val selection = Selection2()
    private var newNumber = NewNumberVO()

    /**
     * 是否需要展示区号栏
     */
    private fun areaCodeRowCount(): Int {
        // Each get along the selection path throws if an index is outside the tree, so the indices
        // must fit the current tree before any row count is asked for.
        val country: Country = areaCodeTree.AreaCodeTree.countrys.get(selection.countryIndex)
        val type = country.type.get(selection.typeIndex)
        val province = type.provinces.get(selection.provinceIndex)
        val areaCodeRowCount = if (province.areaCodes.size == 1) 0 else 1
        return areaCodeRowCount
    }

    /**
     * 是否需要展示国家栏
     */
    private fun countryRowCount(): Int {
        // Exactly one country hides the row; the zero-country case never reaches here through
        // getItemCount, which returns 0 first.
        val countryRowCount = if (areaCodeTree.AreaCodeTree.countrys.size == 1) 0 else 1
        return countryRowCount
    }

    /**
     * 展示手机号列表栏
     */
    private fun numberRowCount(): Int {
        return newNumber.numbers.size
    }

    /**
     * 是否展示占位栏
     */
    private fun placeholderRowCount(): Int {
        // Adds the single notice row when the number data is empty.
        return if (newNumber.isEmpty()) 1 else 0
    }

    /**
     * 是否展示省份栏
     */
    private fun provinceRowCount(): Int {
        val country = areaCodeTree.AreaCodeTree.countrys.get(selection.countryIndex)
        val type = country.type.get(selection.typeIndex)
        val provinceRowCount = if (type.provinces.size == 1) 0 else 1
        return provinceRowCount
    }

    /**
     *  回调区号选择监听
     */
    fun notifyAreaCodeSelected() {
        // Clearing the flag here means any change of area code needs a fresh setNewNumber before
        // confirmSelection does anything again.
        hasPendingSelection = false
        val country: Country = areaCodeTree.AreaCodeTree.countrys.get(selection.countryIndex)
        // Reports the tel code, the country code, the type name and the chosen area-code string,
        // all taken along the current selection.
        listener.onAreaCodeSelected(
            country.telCode,
            country.code,
            country.type.get(selection.typeIndex).name,
            country.type.get(selection.typeIndex).provinces.get(selection.provinceIndex).areaCodes.get(
                selection.areaCodeIndex
            )
        )
    }

    fun confirmSelection() {
        // Without numbers that arrived after the last area-code change, there is nothing to
        // confirm.
        if (!hasPendingSelection) {
            return
        }
        val country: Country = areaCodeTree.AreaCodeTree.countrys.get(selection.countryIndex)
        LogUtils.w(country)
        // Passes the chosen country and type along with the number at numberIndex.
        ChoosePlanActivity2.start(
            activity,
            country.name,
            country.code,
            country.type.get(selection.typeIndex).name,
            country.telCode,
            newNumber.numbers.get(selection.numberIndex)
        )
    }

    /**
     * 换区号树
     */
    fun setAreaCodeTree(data: AreaCodeTreeVO) {
        // Picks the country whose name matches the default. With no match, countryIndex keeps its
        // old value while the new tree has it, else it is 0. The type, province and area-code
        // indices are kept unless the country changed or they fall outside the new tree; then
        // they start again at 0.
        val oldCountryIndex = selection.countryIndex
        for (i in data.AreaCodeTree.countrys.indices) {
            if (data.AreaCodeTree.countrys.get(i).name == data.default.country) {
                selection.countryIndex = i
                break
            }
        }
        if (selection.countryIndex >= data.AreaCodeTree.countrys.size) {
            selection.countryIndex = 0
        }
        if (selection.countryIndex != oldCountryIndex ||
            !data.AreaCodeTree.hasAreaCode(selection.countryIndex, selection.typeIndex, selection.provinceIndex, selection.areaCodeIndex)) {
            selection.typeIndex = 0
            selection.provinceIndex = 0
            selection.areaCodeIndex = 0
        }
        areaCodeTree = data
        // notifyAreaCodeSelected indexes into countrys, so it is only called when the tree has at
        // least one country.
        if (data.AreaCodeTree.countrys.isNotEmpty()) {
            notifyAreaCodeSelected()
        }
        notifyDataSetChanged()
    }

    /**
     * 设置新号码
     */
    fun setNewNumber(newNumberVO: NewNumberVO) {
        // A new non-empty number list makes the selection confirmable. The first number is preselected.
        hasPendingSelection = newNumberVO.numbers.isNotEmpty()
        newNumber = newNumberVO
        selection.numberIndex = 0
        notifyDataSetChanged()
    }

    /**
     * The position of each picker row shifts with the rows before it. For example, with one
     * country (row hidden), several provinces and several area codes, the province row is at 0 and
     * the area-code row is at 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && countryRowCount() > 0) {
            return 0x01
        }
        // When the country row is hidden, countryRowCount is 0, so the province row takes position
        // 0.
        if (provinceRowCount() > 0 && position == countryRowCount()) {
            return PROVINCE
        }
        if (areaCodeRowCount() > 0 && position == countryRowCount() + provinceRowCount()) {
            return AREA_CODE
        }
        // Example: 1 country row, 1 province row, 0 area-code rows and 3 numbers put NUMBER at
        // positions 2 to 4. Any position past these falls through to NO_NUMBER.
        return if (numberRowCount() > 0 && position < countryRowCount() + provinceRowCount() + areaCodeRowCount() + numberRowCount()) {
            NUMBER
        } else NO_NUMBER
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The view types sit in separate hex bands: 0x01, 3 and 4 use the low nibble, NUMBER uses
        // 0x100 and NO_NUMBER uses 0x10000. Masking the type picks the holder class.
        return if (viewType and 0xf > 0) {
            ProvidedViewHolder.create(activity)
        } else if (viewType and 0xf00 > 0) {
            PhoneNumberHolder.create(activity)
        } else if (viewType and 0xf0000 > 0) {
            NoticeViewHolder.create(activity)
        } else {
            throw IllegalStateException("viewType not found: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val itemType = getItemViewType(pos)

        // getItemCount is 0 when there are no countries, so this lookup only runs when countrys
        // has an entry.
        val country = areaCodeTree.AreaCodeTree.countrys.get(selection.countryIndex)
        if (itemType and 0xf > 0) {
            val holder_new = holder as ProvidedViewHolder
            when (itemType) {
                0x01 -> {
                    holder_new.show(
                        R.string.country_area,
                        country.name + " (+" + country.telCode + ")"
                    ) {
                        // The picker gets the whole country list; the callback maps the picked
                        // index back onto this adapter.
                        val items = areaCodeTree.AreaCodeTree.countrys
                        countryListener?.onPickCountry(
                            items,
                            CountrySelectCallback(
                                this@AreaCodeAdapter,
                                items
                            )
                        )
                    }
                }

                PROVINCE -> {
                    // Only the provinces of the selected type are offered, and the row shows the
                    // one at provinceIndex.
                    val items_item = country.type.get(selection.typeIndex).provinces
                    holder_new.show(
                        R.string.province, items_item.get(selection.provinceIndex).name
                    ) {
                        provinceListener?.onPickProvince(
                            items_item,
                            ProvinceSelectCallback(this@AreaCodeAdapter, country)
                        )
                    }
                }

                AREA_CODE -> {
                    val items_num = country.type.get(selection.typeIndex).provinces.get(selection.provinceIndex).areaCodes
                    holder_new.show(
                        R.string.area_code, items_num.get(
                            selection.areaCodeIndex
                        )
                    ) {
                        // The callback keeps the country as it was at bind time and uses it to
                        // look up the chosen area code.
                        areaCodeListener?.onPickAreaCode(items_num, AreaCodeSelectCallback(this@AreaCodeAdapter, country))
                    }
                }
            }
        } else if (itemType and 0xf00 > 0) {
            val holder_new = holder as PhoneNumberHolder
            // Subtracts the visible picker rows. For example, position 3 with a country row, a
            // province row and an area-code row gives number index 0.
            val index = pos - countryRowCount() - provinceRowCount() - areaCodeRowCount()

            holder_new.bindNumber(
                "(+" + country.telCode + ") " + newNumber.numbers.get(index),
                selection.numberIndex == index,
                index == 0
            ) {
                // Tapping the number that is already selected does nothing. Otherwise the whole
                // list is rebound so that the checked state moves.
                if (selection.numberIndex != index) {
                    selection.numberIndex = index
                    notifyDataSetChanged()
                }
            }
        } else if (itemType and 0xf0000 > 0) {
            val holder_new = holder as NoticeViewHolder
            holder_new.bindText(
                ResourceHelper.getString(R.string.number_occupy_notice)
            )
        }
    }

    override fun getItemCount(): Int {
        return if (areaCodeTree.AreaCodeTree.countrys.size == 0) {
            0
        } else countryRowCount() + provinceRowCount() + areaCodeRowCount() + numberRowCount() + placeholderRowCount()
    }

    /**
     * Receives each new area-code choice from notifyAreaCodeSelected.
     */
    interface AreaCodeSelectedListener {
        fun onAreaCodeSelected(
            telCode: String?,
            code: String?,
            type: String?,
            areaCodeName: String?
        )
    }

    fun setAreaCodeListener(onAreaCodeViewListener: AreaCodePickListener) {
        areaCodeListener = onAreaCodeViewListener
    }

    fun setCountryListener(onCountryViewListener: CountryPickListener) {
        countryListener = onCountryViewListener
    }

    fun setProvinceListener(onProvinceViewListener: ProvincePickListener) {
        provinceListener = onProvinceViewListener
    }

    /**
     * The picker gets the entries to show and a callback that takes the picked index.
     */
    interface CountryPickListener {
        fun onPickCountry(items: List<Country?>, callback: OnItemClickListener2<Int>?)
    }

    interface ProvincePickListener {
        fun onPickProvince(provinces: List<Province?>, callback: OnItemClickListener2<Int>?)
    }

    interface AreaCodePickListener {
        fun onPickAreaCode(areaCodes: List<String?>, callback: OnItemClickListener2<Int>?)
    }

    /**
     * Holds indices into the tree levels (country, type, province, area code) and into the number
     * list. All start at 0.
     */
    class Selection2 {
        var countryIndex = 0
        var typeIndex = 0
        var provinceIndex = 0
        var areaCodeIndex = 0
        var numberIndex = 0
    }

    class CountrySelectCallback(
        private val adapter: AreaCodeAdapter,
        private val countries: List<Country?>
    ) : OnItemClickListener2<Int> {
        /**
         * Picking a new country resets the province and area-code indices, writes that country's
         * first type, province and area code into the tree's default, and reports the new choice.
         */
        fun onCountryIndexSelected(index: Int) {
            if (adapter.selection.countryIndex != index) {
                adapter.selection.countryIndex = index
                adapter.selection.provinceIndex = 0
                adapter.selection.areaCodeIndex = 0
                adapter.areaCodeTree.default.country = countries.get(index)!!.name
                adapter.areaCodeTree.default.telCode = countries.get(index)!!.telCode
                adapter.areaCodeTree.default.type = countries.get(index)!!.type.get(0).name
                adapter.areaCodeTree.default.province =
                    countries.get(index)!!.type.get(0).provinces.get(0).name
                adapter.areaCodeTree.default.areaCode = countries.get(index)!!.type
                    .get(0).provinces.get(0).areaCodes.get(0)
                adapter.notifyAreaCodeSelected()
            }
            // Runs even when the same country was picked again, so the rows are always rebound.
            adapter.notifyDataSetChanged()
        }

        override fun onItemClick(index: Int) {
            onCountryIndexSelected(index)
        }
    }

    class ProvinceSelectCallback(private val adapter: AreaCodeAdapter, private val country: Country) :
        OnItemClickListener2<Int> {
        /**
         * Picking a new province resets the area-code index, stores the province and its first
         * area code in the default, and reports the new choice.
         */
        fun onProvinceIndexSelected(index: Int) {
            if (adapter.selection.provinceIndex != index) {
                adapter.selection.provinceIndex = index
                adapter.selection.areaCodeIndex = 0
                val province = country.type.get(adapter.selection.typeIndex)
                    .provinces.get(index)
                adapter.areaCodeTree.default.province = province.name
                adapter.areaCodeTree.default.areaCode = province.areaCodes.get(0)
                adapter.notifyAreaCodeSelected()
            }
            adapter.notifyDataSetChanged()
        }

        override fun onItemClick(index: Int) {
            onProvinceIndexSelected(index)
        }
    }

    class AreaCodeSelectCallback(private val adapter: AreaCodeAdapter, private val country: Country) :
        OnItemClickListener2<Int> {
        /**
         * Stores the chosen area code in the default and reports it, but only when the index
         * actually changed.
         */
        fun onAreaCodeIndexSelected(index: Int) {
            if (adapter.selection.areaCodeIndex != index) {
                adapter.selection.areaCodeIndex = index
                val areaCode = country.type.get(adapter.selection.typeIndex)
                    .provinces.get(adapter.selection.provinceIndex).areaCodes.get(index)
                adapter.areaCodeTree.default.areaCode = areaCode
                adapter.notifyAreaCodeSelected()
            }
            adapter.notifyDataSetChanged()
        }

        override fun onItemClick(index: Int) {
            onAreaCodeIndexSelected(index)
        }
    }

    /**
     * Each constant must stay in its hex band, because onCreateViewHolder and onBindViewHolder
     * tell the row kinds apart by masking.
     */
    companion object {
        private const val PROVINCE = 3
        private const val AREA_CODE = 4
        private const val NUMBER = 0x100
        private const val NO_NUMBER = 0x10000
    }
}
