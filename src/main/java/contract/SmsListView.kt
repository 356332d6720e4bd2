package contract

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.mirelor.mvpframework.presenter.SmsPresenter
import com.mirelor.ui.adapter.SmsAdapter

/** The SMS list page's views (layout, search box, list, action popup), driven by its fragment. */
interface SmsListView {
    val searchText: String
    fun getLayoutId(): Int
    fun bindPresenter(presenter: SmsPresenter?)
    fun setupRecyclerView(adapter: SmsAdapter)
    fun getSearchInput(): EditText
    fun onSearchResult(flag: Boolean, presenter: SmsPresenter?, adapter: SmsAdapter)
    fun showWebChat(url: String)
    fun showEmptyView()
    fun onUnreadCountChanged(num: Int)
    fun onPause()
    fun onTouchOutside(ev: MotionEvent, unfocusedView: View?): Boolean
}
