/*
 * Shows a searchable list of countries with a letter index bar, opened by a caller for a result,
 * and returns whatever intent finishWithResult is given. Callers go through the Launcher
 * companion, which packs a title string and a list of telephone codes into the intent.
 * onBundleReady reads the title back, and createPresenter hands the code list to the presenter.
 * The presenter's lists arrive through showCountries and showSearchResults, and both pass them
 * straight to the adapter's setCountries. Typing in the search box switches between a full reload
 * and a keyword search, and the side index bar scrolls the list to the row the adapter reports for
 * a letter.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.view.CountryListView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.CountryInfo
import com.mirelor.mvpframework.presenter.CountryListPresenter
import com.mirelor.ui.adapter.CountryIndexAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.BarIndexView
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.SectionHeaderDecoration
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager

class SelectCountryActivity : BaseMvpActivity<CountryListPresenter>(), CountryListView {

    companion object Launcher {
        /**
         * Returns the companion itself, so Launcher.launcher.start(...) and Launcher.start(...)
         * reach the same methods.
         */
        val launcher get() = this

        fun start(activity: BaseActivity, from: String) = launch(activity, from)

        /**
         * Uses the single code "all" as the list, which createPresenter passes to the presenter
         * unchanged.
         */
        fun launch(activity: BaseActivity, from: String) {
            launchWithCodes(activity, from, arrayListOf("all"))
        }

        /**
         * The caller gets the result under request code 0xfe. The extra keys here must match the
         * ones read in onBundleReady and createPresenter.
         */
        fun launchWithCodes(activity: BaseActivity, from: String, telCodeList: List<String>) {
            val intent = Intent(activity, SelectCountryActivity::class.java)
            val bundle = Bundle()
            bundle.putString("-from-", from)
            bundle.putStringArrayList("-tel_code_list-", telCodeList as ArrayList<String>)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 0xfe)
        }
    }

    private lateinit var from: String
    private lateinit var countryAdapter: CountryIndexAdapter
    private lateinit var layoutManager: WrapContentLinearLayoutManager

    /**
     * Requests the full list on every resume, whatever keyword is still in the search box.
     */
    override fun onResumeRefresh() {
        presenter?.loadAllCountries()
    }

    override fun onBundleReady(bundle: Bundle) {
        super.onBundleReady(bundle)
        // Falls back to the R.string.myback text as the title when the intent carries no "-from-"
        // extra.
        from = bundle.getString("-from-", ResourceHelper.getString2(R.string.myback))
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun createPresenter(): CountryListPresenter {
        // The !! makes an intent without "-tel_code_list-" throw here, so this screen should only
        // be opened through launchWithCodes or its wrappers.
        return CountryListPresenter(
            this,
            getBundleArgs().getStringArrayList("-tel_code_list-")!!
        ).also { it.attachView(this) }
    }

    /**
     * Sets result code 0x108 with the given intent, then closes the screen through the base back
     * handling.
     */
    fun finishWithResult(intent: Intent) {
        setResult(0x108, intent)
        super.onBackPressed()
    }

    override fun showCountries(result: List<CountryInfo>) {
        countryAdapter.setCountries(result)
    }

    override fun onErrorMessage(throwable: Throwable, code: Int, message: String){

    }

    override fun showSearchResults(result: List<CountryInfo>) {
        countryAdapter.setCountries(result)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_country
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Runs on every edit. When the text is empty by the check of StringUtils (FormatUtils
        // under an alias), the full list is loaded again instead of searching.
        findViewById<EditText>(R.id.select).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(inputText: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(inputText, start, before, count)
                val keyword = inputText.toString()
                if (StringUtils.isEmpty(keyword)) {
                    presenter?.loadAllCountries()
                } else {
                    presenter?.searchCountries(keyword)
                }
            }
        })

        findViewById<BarIndexView>(R.id.indexBarView).setOnLetterChangeListener(object : BarIndexView.LetterChangeListener {
            override fun onLetterChanged(letter: String) {
                // -1 means no row matches the letter, so the list stays put. Otherwise offset 0
                // puts that row at the very top.
                val position = countryAdapter.getPositionForLetter(letter)
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        // Relies on from being set by onBundleReady first, because reading an unset lateinit
        // property throws.
        getTitleBar()?.text = from

        // The adapter is created only here, yet the listeners and the show callbacks all use it,
        // so none of them may run before initViews.
        countryAdapter = CountryIndexAdapter(this)

        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // For each position the decoration asks the adapter for the section title, the sticky
        // header key and whether the next row is in the same section.
        findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(
            SectionHeaderDecoration(object : SectionHeaderDecoration.SectionHeaderCallback {
                override fun getSectionTitle(position: Int): String? {
                    return countryAdapter.getSectionHeader(position)
                }

                override fun getStickyHeaderTitle(position: Int): String {
                    return countryAdapter.getSortKeyAt(position)
                }

                override fun isSameSectionAsNext(position: Int): Boolean {
                    return countryAdapter.isNextSameSection(position)
                }
            })
        )

        // Kept in a field so the index bar listener can scroll by position.
        layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = countryAdapter
    }
}
