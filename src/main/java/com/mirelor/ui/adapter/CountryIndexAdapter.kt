/*
 * Lists countries in the given order and, when binding each CountryViewHolder, passes the user's
 * saved country along. The section helpers compare the sortKey of neighbouring countries.
 * setCountries replaces the list reference and refreshes everything.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.dao.manager.UserSettingsStore
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.ui.viewHolder.CountryViewHolder
import java.util.Locale

class CountryIndexAdapter(private val activity: BaseActivity) :
    RecyclerView.Adapter<CountryViewHolder>() {

    private var countries: List<CountryInfo> = mutableListOf()

    fun setCountries(data: List<CountryInfo>) {
        countries = data
        notifyDataSetChanged()
    }

    /**
     * Read once, when the adapter is constructed.
     */
    private val selectedCountry = UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY

    /**
     * A header appears only where the key changes from the previous row; e.g. keys A, A, B give
     * "A", null, "B".
     */
    fun getSectionHeader(position: Int): String? {
        return when {
            countries.isEmpty() -> null
            position == 0 -> countries[0].sortKey
            countries[position].sortKey == countries[position - 1].sortKey -> null
            else -> countries[position].sortKey
        }
    }

    fun getSortKeyAt(position: Int): String {
        return countries[position].sortKey
    }

    /**
     * False when the list is empty, for the first row and for the last row.
     */
    fun isNextSameSection(position: Int): Boolean {
        return if (countries.isEmpty() || position >= countries.size - 1 || position == 0)
            false
        else
            countries[position].sortKey == countries[position + 1].sortKey
    }

    override fun getItemCount(): Int = countries.size

    // 根据字母查询位置
    fun getPositionForLetter(letter: String): Int {
        // The letter is upper-cased with the default locale before comparing, so only stored keys
        // that are already upper-case can match; returns -1 when none does.
        countries.forEachIndexed { index, c ->
            if (c.sortKey == letter.uppercase(Locale.getDefault())) return index
        }
        return -1
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.bind(countries[position], selectedCountry)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder.create(activity)
    }
}
