/*
 * Shows a list of apps in a RecyclerView driven by VerifyNumberAdapter and moves data both ways
 * between that adapter and VerifyAppPresenter. The presenter's results reach the list through
 * showAppList and showSmsCode. The adapter reports user actions back through its
 * SelectionListener: a selection is passed to the presenter after a short frame delay, and an
 * expand change turns the next button on or off. The next button asks the adapter to request a
 * number, and each resume dispatches the adapter's selection again.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.view.Choreographer
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AppListVO
import com.mirelor.been.VerificationSMSCodeVO
import com.mirelor.mvpframework.presenter.VerifyAppPresenter
import com.mirelor.ui.adapter.VerifyNumberAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.SmsCodeView

class VerifyAppActivity : BaseMvpActivity<VerifyAppPresenter>(), SmsCodeView {

    /**
     * Built when the activity is constructed. Its listener is the only route from the adapter to
     * the presenter and to the next button.
     */
    private val appListAdapter = VerifyNumberAdapter(this, object : VerifyNumberAdapter.SelectionListener {
        override fun onSelected(code: String, app: String) {
            // The callback runs at least 150 ms later, on a frame boundary. presenter is read at
            // that moment, so if it is null by then the selection is dropped.
            Choreographer.getInstance().postFrameCallbackDelayed({
                presenter?.onAppSelected(code, app)
            }, 150)
        }

        // true gives an enabled button in colorPrimary; false gives a disabled button in the
        // selected color.
        override fun onExpandChanged(expanded: Boolean) {
            setNextEnabled(expanded)
        }
    })


    companion object {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, VerifyAppActivity::class.java)
            // Request code 254 is also the one VerifyAppHelperActivity.start uses.
            activity.startActivityForResult(intent, 254)
        }
    }

    override fun showSmsCode(result: VerificationSMSCodeVO) {
        appListAdapter.setNumbers(result.numbers)
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Reloading is left to the presenter each time the base class calls this hook. The call is
        // skipped while presenter is null.
        presenter?.refresh()
    }


    override fun showAppList(result: AppListVO) {
        appListAdapter.loadAppList(result)
    }


    override fun createPresenter(): VerifyAppPresenter {
        val presenter = VerifyAppPresenter(this)
        // The presenter receives this activity both as its constructor argument and as its
        // attached view.
        presenter.attachView(this)
        return presenter
    }


    override fun onResume() {
        super.onResume()
        // Runs after super.onResume, so the adapter dispatches its current selection again on
        // every resume, not only on the first one.
        appListAdapter.dispatchSelection()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_app
    }

    override fun initViews() {
        super.initViews()
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString(R.string.select_a_app)
        // The centred title_text carries the heading, so the title bar's own text is blanked.
        getTitleBar()?.text = ""
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = appListAdapter;

        findViewById<MyTextView>(R.id.next).setOnClickListener {
            // Only the adapter knows the current selection, so the click hands the whole request
            // to it.
            appListAdapter.requestNumber()
        }
    }

    private fun setNextEnabled(enabled: Boolean) {
        if (enabled) {
            enableNextButton()
        } else {
            disableNextButton()
        }
    }

    private fun disableNextButton() {
        findViewById<MyTextView>(R.id.next).setSolid(ResourceHelper.getColor(R.color.selected))
        findViewById<MyTextView>(R.id.next).isEnabled = false
    }

    private fun enableNextButton() {
        findViewById<MyTextView>(R.id.next).setSolid(ResourceHelper.getColor(R.color.colorPrimary))
        findViewById<MyTextView>(R.id.next).isEnabled = true
    }
}
