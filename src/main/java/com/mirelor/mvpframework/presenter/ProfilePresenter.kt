/*
 * Handles two profile actions: opening a system chooser for a feedback intent from
 * ProfileRepository, and sending edited profile fields to the server. Both go through
 * activity.subscribeKeyed. The update shows saving first, then hides loading and passes the
 * returned ProfileVO or the error to the view.
 */
package com.mirelor.mvpframework.presenter

import android.content.Intent
import app.api.ProfileRepository
import app.view.ProfileUpdateView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ProfileVO
import com.mirelor.utils.ResourceHelper
import logging.Logger
import recyclerbase.BasePresenter

class ProfilePresenter constructor(activity: BaseActivity) : BasePresenter<ProfileUpdateView>(activity) {
  private val requests = ProfileRepository()

  /**
   * 反馈意见 邮箱发送接口
   */
  fun sendFeedback() {
    // There is no view check because the chooser is started from the activity; failures are only
    // logged.
    activity.subscribeKeyed("feedback", requests.shareIntent, this::onFeedbackIntentReady, this::onFeedbackError)
  }

  private fun onFeedbackIntentReady(intent: Intent) {
    activity.startActivity(Intent.createChooser(intent, ResourceHelper.getString(R.string.Save_Option_Share)))
  }

  private fun onFeedbackError(e: Throwable) {
    Logger.e(e)
  }

  /**
   * 更新用户信息到服务器
   */
  fun updateProfile(firstName: String,
                    lastName: String,
                    address: String,
                    city: String,
                    province: String,
                    country: String,
                    regionCode: String,
                    postalCode: String) {
    if (!isViewAttached) return
    view?.showSaving()
    // All eight values are strings, so the argument order must match
    // ProfileRepository.updateProfile; swapped fields would still compile.
    activity.subscribeKeyed("updateProfile", requests.updateProfile(
        firstName,
        lastName,
        address,
        city,
        province,
        country,
        regionCode,
        postalCode
    ), this::onProfileUpdated, this::onProfileUpdateError, 100022)
  }

  private fun onProfileUpdated(vo: ProfileVO) {
    view?.hideLoading()
    view?.showProfileUpdate(vo)
  }

  private fun onProfileUpdateError(e: Throwable) {
    view?.hideLoading()
    // The view gets no ProfileVO on failure, only the error.
    view?.onError(e)

  }


}
