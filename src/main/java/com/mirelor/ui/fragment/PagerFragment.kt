/*
 * Hosts a single ContactsFragment in selection mode inside a NoScrollViewPager. Each
 * onResumeRefresh builds a new ContactsFragment with the stored AccountInfoCallback, cloud off and
 * the back button hidden. It then installs a new FragmentTabAdapter over it. isCallbackNull lets
 * callers check whether setCallback has run.
 */
package com.mirelor.ui.fragment

import com.mirelor.R
import com.mirelor.mvpframework.presenter.PagerPresenter
import com.mirelor.ui.adapter.FragmentTabAdapter
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.NoScrollViewPager
import com.mirelor.widget.UpdateAwarePagerAdapter
import recyclerbase.BaseMvpFragment
import recyclerbase.HostFragment

class PagerFragment : BaseMvpFragment<PagerPresenter>() {
    /**
     * Assigned only in onResumeRefresh, so reading it before the first resume throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: FragmentTabAdapter
    private var callback: AccountInfoCallback? =  null
    private val fragments = ArrayList<HostFragment>()

    val isCallbackNull: Boolean
        get() = null == callback

    override fun getLayoutId(): Int = R.layout.fragment_pager

    override fun setListeners() {}

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Without the clear, fragments from earlier resumes would pile up in the page list.
        fragments.clear()
        val contactsFragment = ContactsFragment()
        // This is null unless setCallback ran before resume.
        contactsFragment.setSelectionListener(callback)
        contactsFragment.setCloudEnabled(false)
        contactsFragment.setShowBackButton(false)
        contactsFragment.setShowSelectMode(true)
        fragments.add(contactsFragment)
        pagerAdapter =
            FragmentTabAdapter(childFragmentManager, fragments, PagerFragmentCallback())
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).adapter = pagerAdapter
        // The limit equals the page count, so every page stays alive off screen.
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit =
            fragments.size
    }

    override fun createPresenter(): PagerPresenter {
        val presenter = PagerPresenter(hostActivity)
        presenter.attachView(this)
        return presenter
    }

    fun setCallback(call: AccountInfoCallback) {
        callback = call
    }

    /**
     * The listener given to the adapter does nothing when an update finishes.
     */
    class PagerFragmentCallback : UpdateAwarePagerAdapter.OnUpdateFinishedListener {
        override fun onUpdateFinished() {
        }

    }
}
