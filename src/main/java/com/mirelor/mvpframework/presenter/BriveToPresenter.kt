/*
 * Runs four server calls for the view: loading the account's app list, loading the numbers for one
 * app, and binding or unbinding an app to a number. Each public method returns at once when no
 * view is attached, then shows loading and passes an AppNumberRepo observable to
 * activity.subscribeKeyed under a fixed key. A pair of private callbacks then pushes the result or
 * the error to the view and hides loading. The calls need no order, and the presenter keeps no
 * state besides the repository.
 */
package com.mirelor.mvpframework.presenter

import app.api.AppNumberRepo
import app.view.BriveToView
import com.mirelor.base.BaseActivity
import com.mirelor.been.AppListVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRexListVO

/**
 * 其它应用虚拟号码逻辑处理
 */
class BriveToPresenter constructor(activity: BaseActivity) : MelteRexPresenter<BriveToView>(activity) {
  private val requests = AppNumberRepo()

  /**
   * 获取当前账号下的app列表
   */
  fun getAppListByAccount() {
    // Without an attached view no request starts, so no loading indicator is left showing.
    if (!isViewAttached) return
    view?.showLoading()
    activity.subscribeKeyed("getAppListByAccount", requests.getAppList(), this::onAppListLoaded, this::onAppListError)
  }

  private fun onAppListLoaded(vo: AppListVO) {
    view?.showAppList(vo)
    view?.hideLoading()
  }

  private fun onAppListError(e: Throwable) {
    view?.onError(e)
    view?.hideLoading()
  }

  /**
   * 根据APP来请求该APP之下的分配虚拟号码
   * @param app APP
   */
  fun getCodeNumberListByAccount(app: String) {
    if (!isViewAttached) return
    view?.showLoading()
    // The numbers are fetched per app name, so a different app means a new call under the same
    // key.
    activity.subscribeKeyed("getCodeNumberListByAccount", requests.getNumbersForApp(app), this::onMelteRexListLoaded, this::onMelteRexListError)
  }

  private fun onMelteRexListLoaded(vo: MelteRexListVO) {
    view?.showVirtualPhones(vo)
    view?.hideLoading()
  }

  private fun onMelteRexListError(e: Throwable) {
    view?.onError(e)
    view?.hideLoading()
  }

  /**
   * 把当前选定应用绑定到相应虚拟号码当中
   * @param app 选定应用
   * @param number 虚拟号码
   */
  fun subVerificationCodePhone(app: String, number: String) {
    if (!isViewAttached) return
    view?.showLoading()
    activity.subscribeKeyed("subVerificationCodePhone", requests.verifyCode(app, number), this::onSubVerificationSucceeded, this::onSubVerificationError)
  }

  private fun onSubVerificationSucceeded(vo: VerificationVO) {
    view?.showVerificationSucceeded()
    view?.hideLoading()
  }

  private fun onSubVerificationError(e: Throwable) {
    // Here loading is hidden before the error is shown, the reverse of the two list error
    // handlers.
    view?.hideLoading()
    view?.onError(e)
  }

  /**
   * 当前应用与虚拟号码解绑
   * @param app 选定的应用
   * @param number 虚拟号码
   */
  fun unSubVerificationCodePhone(app: String, number: String) {
    if (!isViewAttached) return
    view?.showLoading()
    activity.subscribeKeyed("unSubVerificationCodePhone", requests.requestVerificationCode(app, number), this::onUnSubVerificationSucceeded, this::onUnSubVerificationError)
  }

  /**
   * The response body is not read; only the fact of success reaches the view.
   */
  private fun onUnSubVerificationSucceeded(_vo: VerificationVO) {
    view?.showUnSubVerificationSucceeded()
    view?.hideLoading()
  }

  private fun onUnSubVerificationError(e: Throwable) {
    view?.hideLoading()
    view?.onError(e)
  }

}
