/*
 * Shows one country row with its localized name, dialing code and flag, and highlights it when its
 * short name matches the selected one. Every tap stores the country as MY_SELECT_COUNTRY in
 * UserSettingsStore. With no listener, the tap also moves the country to the front of the cached
 * history and finishes the host activity with it as the result. Otherwise the country goes to the
 * OnCountrySelectedListener. The no-listener path casts the holder's activity to
 * SelectCountryActivity.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper.Companion.getColor2
import com.mirelor.utils.ResourceHelper.Companion.getDrawable2
import com.mirelor.utils.ResourceHelper.Companion.getString2
import app.dao.manager.UserSettingsStore
import recyclerbase.BaseViewHolder

class CountryViewHolder(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView) {
    /**
     * The adjuster is added once per holder at construction, so rebinding does not add more.
     */
    init {
        itemView.findViewById<SuperTextView>(R.id.text).addAdjuster(
            RippleRevealAdjuster(
                getColor2(
                    2131099727
                )
            )
        )
    }

    fun bind(info: CountryInfo, mySelectedCountryShortName: String) {
        // Passing a null listener selects the history-and-finish behaviour on tap.
        bind(info, mySelectedCountryShortName, null)
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        info: CountryInfo,
        mySelectedCountryShortName: String,
        listener: OnCountrySelectedListener?
    ) {
        val name = getString2(info.nameRes)
        // For example, a resolved name "France" with telCode 33 shows "France (+33)".
        itemView.findViewById<SuperTextView>(R.id.text).text = "$name (+${info.telCode})"
        itemView.findViewById<SuperTextView>(R.id.text)
            .setOnClickListener { view -> onCountryClick(info, listener, this, view) }
        val drawable = getDrawable2(info.nationalFlagRes)
        itemView.findViewById<SuperTextView>(R.id.countryFlag).setDrawable(drawable)
        // The show state is recomputed on every bind, so a recycled row does not keep the previous
        // country's highlight.
        view.findViewById<SuperTextView>(R.id.text)
            .setShowState2(info.shortName == mySelectedCountryShortName)
        itemView.findViewById<SuperTextView>(R.id.text).setDrawable2(getDrawable2(2131558611))
    }

    private fun onCountryClick(
        countryInfo: CountryInfo,
        listener: OnCountrySelectedListener?,
        holder: CountryViewHolder,
        view: View
    ) {
        // The setting is changed by editing the info object and assigning it back to the store.
        val settingsInfo = UserSettingsStore.userSettingsInfo
        settingsInfo.MY_SELECT_COUNTRY = countryInfo.shortName
        UserSettingsStore.userSettingsInfo = settingsInfo

        if (listener == null) {
            // Put the chosen country at the top of the history, keeping one entry per short name
            val dao = PingMeApplication.instance.cacheDaoManager
            val historyCountries: MutableList<CountryInfo> = dao.getHistoryCountries()
            // The "*" sort key is set on the clone rather than on countryInfo.
            val clonedInfo = CountryInfo.clone(countryInfo)
            clonedInfo.sortKey = "*"
            historyCountries.add(0, clonedInfo)
            val cacheDaoManager = PingMeApplication.instance.cacheDaoManager
            // The LinkedHashSet keeps the first occurrence of each short name, so the new entry at
            // index 0 wins over an older copy. For example, history [DE, FR] with FR added in
            // front becomes [FR, DE].
            val infos = LinkedHashSet<String?>()
            val list = mutableListOf<CountryInfo?>()
            for (one in historyCountries) {
                if (infos.add(one?.shortName))
                    list.add(one)
            }
            cacheDaoManager.saveHistoryCountries(list)

            val intent = Intent()
            // The countryInfo passed in, not the history clone, is returned under the
            // "CountryInfo" extra.
            intent.putExtra("CountryInfo", countryInfo)
            (holder.activity as SelectCountryActivity).finishWithResult(intent)
        } else {
            listener.onCountrySelected(countryInfo)
        }
    }

    companion object {
        fun create(activity: BaseActivity): CountryViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(2131493080, null)
            return CountryViewHolder(activity, itemView)
        }
    }

    interface OnCountrySelectedListener {
        fun onCountrySelected(countryInfo: CountryInfo)
    }
}
