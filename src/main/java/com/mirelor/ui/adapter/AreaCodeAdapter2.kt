/*
 * Drives a RecyclerView in which the user walks a country, number type, province and area-code
 * tree and then picks one of a list of offered phone numbers. No row list is stored: getItemCount,
 * getItemViewType and the position offsets in onBindViewHolder all derive from the same row-count
 * helpers, which read the shared AreaCodeSelection (the chosen index at each level plus which
 * level is expanded). Tapping a header expands or collapses its level. Tapping an item records the
 * choice, resets the deeper indices, updates the tree's default fields and reports the path
 * through OnAreaCodeSelectedListener. bindAreaCodeTree must supply a tree before any rows appear,
 * and setNewNumbers fills the number rows and enables startPlanChoice until the next selection
 * report.
 */
package com.mirelor.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.NewNumberVO
import com.mirelor.ui.activity.ChoosePlanActivity3
import com.mirelor.ui.viewHolder.CountryPickerViewHolder
import com.mirelor.ui.viewHolder.NoticeViewHolder
import com.mirelor.ui.viewHolder.PhoneNumberHolder
import com.mirelor.ui.viewHolder.ProvidedViewHolder
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

/**
 * The activity is used to create every view holder and to host the profile dialog and the plan
 * screen; the listener receives each completed selection path.
 */
class AreaCodeAdapter2(
    private val activity: BaseActivity,
    private val listener: OnAreaCodeSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds one index per tree level into areaCodeData, plus numberIndex into newNumbers.numbers;
     * selectedLevel names the single level whose item list is expanded, and -1 means all are
     * collapsed.
     */
    class AreaCodeSelection {
        var countryIndex: Int = 0
        var typeIndex: Int = 0
        var provinceIndex: Int = 0
        var areaCodeIndex: Int = 0
        var numberIndex: Int = 0
        var selectedLevel = -1      // 0=country, 1=type, 2=province, 3=areaCode
    }

    /**
     * Header types use values 1 to 4, so each of them passes the 0x000F mask that onBindViewHolder
     * and onCreateViewHolder use to choose a ProvidedViewHolder.
     */
    private val viewTypeCountryHeader = 1   // Viet Nam +84
    private val viewTypeTypeHeader = 2      // Cellphone number
    private val viewTypeProvinceHeader = 3  // Phu Tho
    private val viewTypeAreaCodeHeader = 4  // 206

    /**
     * Item types are 0x10 to 0x40, so they pass the 0x00F0 mask and fail 0x000F, which maps them
     * to CountryPickerViewHolder.
     */
    private val viewTypeCountryItem = 16
    private val viewTypeTypeItem = 32
    private val viewTypeProvinceItem = 48
    private val viewTypeAreaCodeItem = 64

    /**
     * 256 (0x100) passes only the 0x0F00 mask, giving a PhoneNumberHolder; 65536 (0x10000) passes
     * only 0xF0000, giving a NoticeViewHolder.
     */
    private val viewTypeNumberItem = 256
    private val viewTypeFooter = 65536

    /**
     * Replaced as a whole by bindAreaCodeTree; getItemCount returns 0 while its country list is
     * empty.
     */
    private var areaCodeData = AreaCodeTreeVO()
    private var selection = AreaCodeSelection()
    /**
     * Set by setNewNumbers and cleared by dispatchSelection, so startPlanChoice acts only on
     * numbers delivered after the latest selection report.
     */
    private var hasNewNumber = false
    private var newNumbers = NewNumberVO()

    // country
    private fun countryRowCount(): Int {
        // Country items are listed only while level 0 is expanded; the country header itself is
        // counted separately as the fixed +1 in getItemCount.
        return if (selection.selectedLevel != 0) {
            // show header only
            0
        } else {
            // show all items
            areaCodeData.areaCodeTree.countrys.size
        }
    }

    /**
     * Acts as the presence count of the type header: when it is 0, the type header's computed
     * position coincides with an earlier row, so getItemViewType never returns it and a single
     * type is not offered as a choice.
     */
    private fun countrySpacerCount(): Int {
        // 0 when the next level has a single option, 1 otherwise
        return if (areaCodeData.areaCodeTree.countrys[selection.countryIndex].type.size == 1) {
            0
        } else {
            1
        }
    }

    // type
    private fun typeRowCount(): Int {
        LogUtils.t(selection.selectedLevel)
        // Lists every type of the selected country only while level 1 is expanded.
        return if (selection.selectedLevel == 1) {
            // show all items
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].type.size
        } else {
            0
        }
    }

    /**
     * Plays the same role for the province header. For example, a type with exactly one province
     * gives 0, so the province header slot is skipped.
     */
    private fun typeSpacerCount(): Int {
        // 0 when the next level has a single option, 1 otherwise
        return if (areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces.size == 1) {
            0
        } else {
            1
        }
    }

    // province
    private fun provinceRowCount(): Int {
        return if (selection.selectedLevel != 2) {
            // show header only
            0
        } else {
            // show all items
            val provinces = areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces
            // Even when the province level is expanded, no province rows appear if the list is
            // empty or if its first entry is named "United Kingdom" or "Toll-Free".
            if (provinces.isEmpty() ||
                provinces[0].name == "United Kingdom" ||
                provinces[0].name == "Toll-Free"
            ) 0 else provinces.size
        }
    }

    /**
     * Plays the same role for the area-code header, which gets a position only when the selected
     * province has more than one area code.
     */
    private fun provinceSpacerCount(): Int {
        // 0 when the next level has a single option, 1 otherwise
        return if (areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes.size == 1) {
            0
        } else {
            1
        }
    }

    // areaCode
    private fun areaCodeRowCount(): Int {
        // Area-code rows are followed directly by the number rows, so no spacer count follows this
        // level.
        return if (selection.selectedLevel == 3) {
            // show all items
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes.size
        } else {
            0
        }
    }

    // new number
    private fun numberRowCount() : Int {
        // One row per offered number, placed after the tree rows.
        return newNumbers.numbers.size
    }

    private fun emptyNumberRowCount(): Int {
        // Exactly one notice row takes the place of the number rows when the number list is empty.
        return if (newNumbers.isEmpty) 1 else 0
    }

    /**
     * Reports the full current path (telCode, code, type name, area code) by indexing all four
     * selection indices; every index must be valid in areaCodeData, which callers ensure by
     * resetting deeper indices to 0 first.
     */
    fun dispatchSelection() {
        // Any numbers already held belong to the previous path, so plan choice stays blocked until
        // setNewNumbers delivers a new list.
        hasNewNumber = false
        listener.onAreaCodeSelected(
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].telCode,
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].code,
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].name,
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes[selection.areaCodeIndex]
        )
        LogUtils.t(
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].telCode,
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].code,
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].name,
            areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes[selection.areaCodeIndex]
        )
    }

    fun startPlanChoice() {
        // Both guards must pass: fresh numbers must have arrived since the last selection report,
        // and the list must not be empty, because numberIndex is used to index it below.
        if (!hasNewNumber) return
        if (newNumbers.numbers.size == 0) return
        val country = areaCodeData.areaCodeTree.countrys[selection.countryIndex]
        LogUtils.w(country)
        // The plan screen is started only from the callback handed to the profile-check dialog,
        // which receives the tree's profileStatus and needSetPhone flags.
        NewMsgDialogs.showProfileCheckDialog(
            areaCodeData.profileStatus,
            areaCodeData.needSetPhone,
            activity
        ) {
            // The country is captured before the dialog opens, while typeIndex and numberIndex are
            // read when the callback runs.
            ChoosePlanActivity3.start(
                activity,
                country.code,
                country.type[selection.typeIndex].name,
                country.telCode,
                newNumbers.numbers[selection.numberIndex]
            )
        }
    }

    /**
     * If no country name matches default.country, countryIndex keeps its previous value while the
     * new tree has it, else it is 0. The type, province and area-code indices are kept unless the
     * country changed or they fall outside the new tree; then they start again at 0.
     */
    fun bindAreaCodeTree(data: AreaCodeTreeVO) {
        // Kept so that a change of country can be detected after the default-country search below.
        val oldCountryIndex = selection.countryIndex
        for (i in 0 until data!!.areaCodeTree.countrys.size) {
            if (data.areaCodeTree.countrys[i].name == data.default.country) {
                selection.countryIndex = i
                break
            }
        }
        // Covers a previous index left over from a longer tree, for example index 5 when the new
        // tree has only 3 countries.
        if (selection.countryIndex >= data.areaCodeTree.countrys.size) {
            selection.countryIndex = 0
        }
        // hasAreaCode checks the kept type, province and area-code path against the new tree
        // before those indices are reused.
        if (selection.countryIndex != oldCountryIndex ||
            !data.areaCodeTree.hasAreaCode(selection.countryIndex, selection.typeIndex, selection.provinceIndex, selection.areaCodeIndex)) {
            selection.typeIndex = 0
            selection.provinceIndex = 0
            selection.areaCodeIndex = 0
        }
        // Assigned before dispatchSelection because that method reads areaCodeData rather than the
        // data parameter.
        areaCodeData = data
        // Without a country there is no path to report, and dispatchSelection would index an empty
        // list.
        if (data.areaCodeTree.countrys.isNotEmpty()) {
            dispatchSelection()
        }
        notifyDataSetChanged()
    }
    /**
     * Installing a list re-enables startPlanChoice and selects its first number, so a stale
     * numberIndex from an earlier, longer list is never used.
     */
    fun setNewNumbers(newNumbers: NewNumberVO) {
        hasNewNumber = true
        this.newNumbers = newNumbers
        selection.numberIndex = 0
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty tree shows nothing at all, because every header binding indexes the selected
        // country.
        if (areaCodeData.areaCodeTree.countrys.isEmpty()) return 0
        // The +1 is the country header, which always occupies position 0; each spacer count adds
        // the following level's header when that level has more than one option.
        return countryRowCount() + 1 + countrySpacerCount() +     // country
                typeRowCount() + typeSpacerCount() +              // type
                provinceRowCount() + provinceSpacerCount() +      // province
                areaCodeRowCount() +                              // areaCode
                numberRowCount() + emptyNumberRowCount()          // newNumber
    }

    /**
     * Walks the row sections in order and compares the position against running totals of the same
     * counts. Example: level 1 expanded, three types, multiple provinces and area codes, two
     * numbers gives 0 country header, 1 type header, 2 to 4 type items, 5 province header, 6
     * area-code header, and 7 to 8 number items, nine rows in all, matching getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 ) return viewTypeCountryHeader
        // Country items occupy positions 1 to countryRowCount(), directly after the header.
        if (countryRowCount() > 0 && position < countryRowCount()+1 ) return viewTypeCountryItem
        // A spacer count of 0 makes this position equal to one already matched above, so the
        // earlier check wins and that header is skipped.
        if (position == countryRowCount()+countrySpacerCount() ) return viewTypeTypeHeader
        if (typeRowCount() > 0 && position < countryRowCount()+countrySpacerCount()+typeRowCount()+1 ) return viewTypeTypeItem
        if (position == countryRowCount()+countrySpacerCount()+typeRowCount()+typeSpacerCount() ) return viewTypeProvinceHeader
        if (provinceRowCount() > 0 && position < countryRowCount()+countrySpacerCount()+typeRowCount()+typeSpacerCount()+provinceRowCount()+1 ) return viewTypeProvinceItem
        if (position == countryRowCount()+countrySpacerCount()+typeRowCount()+typeSpacerCount()+provinceRowCount()+provinceSpacerCount() ) return viewTypeAreaCodeHeader
        if (areaCodeRowCount() > 0 && position < countryRowCount()+countrySpacerCount()+typeRowCount()+typeSpacerCount()+provinceRowCount()+provinceSpacerCount()+areaCodeRowCount()+1 ) return viewTypeAreaCodeItem
        // Number items fill the positions up to the total of all the tree rows, offset by one for
        // the country header.
        if (numberRowCount() > 0 && position < countryRowCount()+countrySpacerCount()+typeRowCount()+typeSpacerCount()+provinceRowCount()+provinceSpacerCount()+areaCodeRowCount()+numberRowCount()+1 ) return viewTypeNumberItem
        // With no numbers, the notice footer takes the single position where the number rows would
        // start.
        if (emptyNumberRowCount() > 0 && position == countryRowCount()+countrySpacerCount()+typeRowCount()+typeSpacerCount()+provinceRowCount()+provinceSpacerCount()+areaCodeRowCount()+numberRowCount()+1 ) return viewTypeFooter
        // A position outside every range falls back to the base adapter's view type, which matches
        // none of the masks in onCreateViewHolder.
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position so that the holder casts below match the holder
        // that onCreateViewHolder created for that type.
        val viewType = getItemViewType(position)
        // Only the header types have bits in the low nibble, so this branch binds the four level
        // headers and the casts hold.
        if ((viewType and 0x000F) > 0) {
            /**
             *           Header
             */
            val provided = holder as ProvidedViewHolder
            if (viewType == viewTypeCountryHeader) {
                // The header shows the current country as its name followed by its calling code in
                // brackets, for example a name and telCode "84" give "name (+84)".
                provided!!.show(
                    2131689965,
                    (areaCodeData.areaCodeTree.countrys[selection.countryIndex].name + " (+" + areaCodeData.areaCodeTree.countrys[selection.countryIndex].telCode + ")"),
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            // A tap collapses the level if it is already expanded, otherwise it
                            // expands this level; because selectedLevel holds one value, any other
                            // open level closes.
                            if (selection.selectedLevel == 0) {
                                selection.selectedLevel = -1
                            } else {
                                selection.selectedLevel = 0
                            }
                            notifyDataSetChanged()
                        }
                    })
            } else if (viewType == viewTypeTypeHeader) {
                provided!!.show(
                    2131689966,
                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].name,
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            if (selection.selectedLevel == 1) {
                                selection.selectedLevel = -1
                            } else {
                                selection.selectedLevel = 1
                            }
                            notifyDataSetChanged()
                        }
                    })
            } else if (viewType == viewTypeProvinceHeader) {
                provided!!.show(
                    2131689964,
                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].name,
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            if (selection.selectedLevel == 2) {
                                selection.selectedLevel = -1
                            } else {
                                selection.selectedLevel = 2
                            }
                            notifyDataSetChanged()
                        }
                    })
            } else if (viewType == viewTypeAreaCodeHeader) {
                provided!!.show(
                    2131689957,
                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes[selection.areaCodeIndex],
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            if (selection.selectedLevel == 3) {
                                selection.selectedLevel = -1
                            } else {
                                selection.selectedLevel = 3
                            }
                            notifyDataSetChanged()
                        }
                    })
            }
        } else
        if ((viewType and 0x00F0) > 0) {
            /**
             *           Item
             */
            val picker = holder as CountryPickerViewHolder
            if (viewType == viewTypeCountryItem) {
                // Country items start right after the header at position 0, so position 1 maps to
                // country 0.
                val countryPos = position - 1
                picker!!.bind(
                    areaCodeData.areaCodeTree.countrys[countryPos].name,
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            // Choosing an item always collapses the list, even when the same entry
                            // is tapped again.
                            selection.selectedLevel = -1
                            // The deeper indices are reset only on a real change; the defaults
                            // then take each deeper level's first entry, which requires non-empty
                            // types, provinces and area codes.
                            if (selection.countryIndex != countryPos) {
                                selection.countryIndex = countryPos
                                selection.typeIndex = 0
                                selection.provinceIndex = 0
                                selection.areaCodeIndex = 0
                                areaCodeData.default.country =
                                    areaCodeData.areaCodeTree.countrys[countryPos].name
                                areaCodeData.default.telCode =
                                    areaCodeData.areaCodeTree.countrys[countryPos].telCode
                                areaCodeData.default.type =
                                    areaCodeData.areaCodeTree.countrys[countryPos].type[0].name
                                areaCodeData.default.province =
                                    areaCodeData.areaCodeTree.countrys[countryPos].type[0].provinces[0].name
                                areaCodeData.default.areaCode =
                                    areaCodeData.areaCodeTree.countrys[countryPos].type[0].provinces[0].areaCodes[0]

                                // Reported only after the indices are reset, because
                                // dispatchSelection indexes the whole path with them.
                                dispatchSelection()
                            }
                            notifyDataSetChanged()
                        }
                    })
            }
            if (viewType == viewTypeTypeItem) {
                // Subtracts the country header, the expanded country rows and the type-header
                // slot; in the worked example, position 2 maps to type 0.
                val typePos = position - 1 - countryRowCount() - countrySpacerCount()
                picker!!.bind(
                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[typePos].name,
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            selection.selectedLevel = -1
                            if (selection.typeIndex != typePos) {
                                selection.typeIndex = typePos
                                selection.provinceIndex = 0
                                selection.areaCodeIndex = 0
                                areaCodeData.default.type =
                                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[typePos].name
                                areaCodeData.default.province =
                                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[typePos].provinces[0].name
                                areaCodeData.default.areaCode =
                                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[typePos].provinces[0].areaCodes[0]

                                dispatchSelection()
                            }
                            notifyDataSetChanged()
                        }
                    })
            }
            if (viewType == viewTypeProvinceItem) {
                // Subtracts every row and header slot placed before the province list, in the same
                // order as getItemViewType.
                val provincePos =
                    position - 1 - countryRowCount() - typeRowCount() - countrySpacerCount() - typeSpacerCount()
                picker!!.bind(
                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[provincePos].name,
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            selection.selectedLevel = -1
                            if (selection.provinceIndex != provincePos) {
                                selection.provinceIndex = provincePos
                                selection.areaCodeIndex = 0
                                areaCodeData.default.province =
                                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[provincePos].name
                                areaCodeData.default.areaCode =
                                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[provincePos].areaCodes[0]

                                dispatchSelection()
                            }
                            notifyDataSetChanged()
                        }
                    })
            }
            if (viewType == viewTypeAreaCodeItem) {
                // Also subtracts the province rows and the area-code header slot.
                val areaCodePos =
                    position - 1 - countryRowCount() - countrySpacerCount() - typeRowCount() - typeSpacerCount() - provinceRowCount() - provinceSpacerCount()
                picker!!.bind(
                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes[areaCodePos],
                    object : ViewClickListener {
                        public override fun onClick(v: View) {
                            selection.selectedLevel = -1
                            if (selection.areaCodeIndex != areaCodePos) {
                                selection.areaCodeIndex = areaCodePos
                                areaCodeData.default.areaCode =
                                    areaCodeData.areaCodeTree.countrys[selection.countryIndex].type[selection.typeIndex].provinces[selection.provinceIndex].areaCodes[areaCodePos]

                                dispatchSelection()
                            }
                            notifyDataSetChanged()
                        }
                    })
            }
        } else
        if ((viewType and 0x0F00) > 0) {
            /**
             *           Item2
             */
            val numberPos =
                position - 1 - countryRowCount() - countrySpacerCount() - typeRowCount() - typeSpacerCount() - provinceRowCount() - provinceSpacerCount() - areaCodeRowCount()
            // numberPos is the offset past all the tree rows; in the worked example, position 7
            // maps to number 0.
            val numberHolder = holder as PhoneNumberHolder
            // Passes the number prefixed by the country calling code, whether it is the selected
            // one, and a flag set only for the first number.
            numberHolder.bindNumber(
                "(+" + areaCodeData.areaCodeTree.countrys[selection.countryIndex].telCode + ") " + newNumbers.numbers[numberPos].toString(),
                selection.numberIndex == numberPos,
                numberPos == 0,
                object : ViewClickListener {
                    public override fun onClick(v: View) {
                        // Re-tapping the selected number does nothing; choosing another only moves
                        // the highlight and does not notify the listener.
                        if (selection.numberIndex != numberPos) {
                            selection.numberIndex = numberPos
                            notifyDataSetChanged()
                        }
                    }
                })
        } else
        if ((viewType and 0xF0000) > 0) {
            /**
             *           LastItem
             */
            val noticeHolder = holder as NoticeViewHolder
            // The footer only shows a fixed string resource and takes no click.
            noticeHolder.bindText(ResourceHelper.getString(R.string.TryOtherNumebr))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ret: BaseViewHolder
        // Tests the masks in the same order as onBindViewHolder, so each view type gets exactly
        // the holder class that the bind step casts to.
        if ((viewType and 0x000F) > 0) {
            // provided
            ret = ProvidedViewHolder.create(activity)
        } else
            if ((viewType and 0x00F0) > 0) {
                // item
                ret = CountryPickerViewHolder.create(activity)
            } else
                if ((viewType and 0x0F00) > 0) {
                    // number
                    ret = PhoneNumberHolder.create(activity)
                } else
                    if ((viewType and 0xF0000) > 0) {
                        // LastItem
                        ret = NoticeViewHolder.create(activity)
                    } else {
                        // Reached only by a type outside all four masks, such as the fallback
                        // returned by getItemViewType for an unmatched position.
                        throw IllegalStateException("viewType not found: $viewType")
                    }
        return ret
    }

    /**
     * Called by dispatchSelection with the selected country's telCode and code, the type name and
     * the area-code string, in that order.
     */
    interface OnAreaCodeSelectedListener {
        fun onAreaCodeSelected(
            countryCallingCode: String,
            countryCode: String,
            typeName: String,
            areaCode: String
        )
    }
}
