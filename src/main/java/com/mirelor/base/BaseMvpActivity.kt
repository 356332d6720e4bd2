/*
 * Extends the base activity with a presenter and BaseView callbacks: the presenter is created
 * before base setup, recreated on restart if missing and detached on destroy. Errors reported
 * through onError are sorted by type into onErrorMessage or fixed alert dialogs. Loading state is
 * shown and hidden through LoadingProgressDialog.
 */
package com.mirelor.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.mirelor.R
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.LoadingProgressDialog
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import logging.Logger
import recyclerbase.BasePresenter
import recyclerbase.BaseView
import app.exception.ApiException
import app.exception.NoNetworkException
import app.exception.SystemBusyException

/**
 * MVP模式父类Activity
 */
abstract class BaseMvpActivity<T : BasePresenter<*>?> : BaseActivity(), BaseView {

  private var loadingErrorDialog: BottomDialog? = null // 类变量-加载错误提示对话窗
  /**
   * Separate cache used by the findCachedView override; the base viewCache is not filled through
   * that path.
   */
  var viewCache2: MutableMap<Int, View> = mutableMapOf()

  /**
   * 管理者 MvpPresenter 持有 View 根据实现与View 绑定
   */
  @JvmField protected var presenter: T? = null

  protected fun getPresenter(): T? {
    return presenter
  }

  protected fun setPresenter(param: T?) {
    presenter = param
  }

  @Override
  open override fun hideLoading() {
    LoadingProgressDialog.dismiss(this)
  }

  /**
   * ApiException passes its code with an empty message; unrecognised errors pass code 0 with their
   * message and are dropped when the message is null.
   */
  open override fun onError(t: Throwable) {
    if (t is ApiException) {
      onErrorMessage(t, t.returnCode, "")
    } else if (t is NoNetworkException) {
      // At most one no-network dialog: a new one is built only when the previous one is absent or
      // no longer showing.
      loadingErrorDialog?.let {
        if (it.isShowing) return
      }

      loadingErrorDialog = AlertDialogBuilder(this)
        .setLayout(R.style.DialogStyle_Alert)
        .setMessageRes(R.string.common_error_load_retry)
        .setConfirmListener(null)
        .create()
        .apply { show() }
    } else if (t is SystemBusyException) {
      // Unlike the no-network case this dialog is not tracked, so repeated errors each open
      // another one.
      AlertDialogBuilder(this)
        .setLayout(R.style.DialogStyle_Alert)
        .setMessageRes(R.string.system_busy)
        .setConfirmListener(null)
        .setCancelListener(null)
        .create().show()
    } else {
      t.message?.let {
        onErrorMessage(t, 0, it)
      }
    }
  }

  @CallSuper
  override fun onCreate(savedInstanceState: Bundle?) {
    // Created before super.onCreate so the presenter already exists when the base class runs
    // onBundleReady, initViews and bindClickListeners.
    presenter = createPresenter()
    super.onCreate(savedInstanceState)
  }

  /**
   *  创建 Presenter
   */
  abstract fun createPresenter(): T?

  override fun onDestroy() {
    // Detached before super.onDestroy.
    presenter?.detach()
    super.onDestroy()
  }

  protected open fun onPostInit() {}

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // Runs after the base onCreate setup and onStart have finished.
    onPostInit()
  }

  override fun onRestart() {
    super.onRestart()
    if (presenter == null) {
      // Recreated only when missing; an existing presenter is kept across stop and restart.
      presenter = createPresenter()
    }
  }

  override fun showLoading() {
    LoadingProgressDialog.show(this)
  }

  @Override
  override fun showLoading3() {
    // Dismisses rather than shows the loading dialog.
    LoadingProgressDialog.dismiss(this)
  }

  @Override
  override fun onLoadingFinished() {
    // Dismisses only when the dialog is showing.
    if (isLoadingShowing()) {
      LoadingProgressDialog.dismiss(this)
    }
  }

  open fun isLoadingShowing(): Boolean  {
   return  LoadingProgressDialog.isShowing(this)
  }

  open fun onErrorMessage(t: Throwable, errorCode: Int,  errorMessage: String) {
    // 错误信息提示 子类可重写方法
    Logger.error(t)
  }

  @SuppressLint("MissingSuperCall")
  override fun findCachedView(viewId: Int): View? {
    var v: View?
    v = viewCache2[viewId]
    if (v == null) {
      v = findViewById<View>(viewId)
      if (v != null) {
        viewCache2[viewId] = v
      }
    }
    return v
  }
}
