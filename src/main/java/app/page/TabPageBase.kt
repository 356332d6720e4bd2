package app.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mirelor.mvpframework.presenter.MainPresenter

/**
 * The main screen's page (its tabs and pager, inflated from [layoutId]) and the menu around it.
 */
abstract class TabPageBase {
    abstract val pageCount: Int
    abstract val tabCount: Int
    abstract val menuTabIndex: Int
    abstract val homeTabIndex: Int
    abstract val defaultTab: Int
    abstract val layoutId: Int

    private lateinit var page: View
    private var currentIndex = -1

    abstract fun onMenuVisible(visible: Boolean)

    abstract fun setPresenter(presenter: MainPresenter?)

    abstract fun setupClicks()

    open fun onHideTab(hide: Boolean) {}

    open fun onPageScrolled(index: Int) {}

    fun attach(container: ViewGroup) {
        page = LayoutInflater.from(container.context).inflate(layoutId, container, false)
        container.addView(page)
    }

    fun pageView(): View = page

    fun getDefaultIndex(): Int = defaultTab

    /**
     * The last tab shows the account, so selecting it reloads the account data.
     */
    fun getRefreshIndex(): Int = tabCount

    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }
}
