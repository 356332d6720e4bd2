/*
 * Backs the virtual phone number management screen. Each method returns early when the view is
 * detached, shows an indicator, subscribes to a repository or domain observable under a fixed key,
 * and forwards the result or error to the view. A true result from either toggle clears the other
 * feature's flag in UserSettingsStore, whichever direction was requested.
 */
package com.mirelor.mvpframework.presenter

import android.view.View
import app.api.MelteRexRepo
import app.dao.manager.UserSettingsStore
import app.view.ManagerNumberView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import recyclerbase.BasePresenter

/** 虚拟手机号管理页面的Presenter */
open class MelteRexPresenter<T : ManagerNumberView>(activity: BaseActivity) : BasePresenter<T>(activity) {
  private val repository = MelteRexRepo()

  /**
   * 获取区号
   */
  open fun loadAreaCodes() {
    if (!attachView) return

    v?.showLoading()
    activity.subscribeKeyed("getAreaCode", PingMeApplication.mApp.domain.getAreaCodeTree(), { areaCodeTreeList ->
      v?.hideLoading()
      v?.onAreaCodeTree(areaCodeTreeList)
    }, {
      v?.hideLoading()
      v?.onError(it)
    })
  }

  /**
   * 获取虚拟手机号的套餐
   * @param briveTo 虚拟手机号
   * @param view 展开时的锚定的view
   */
  open fun loadManagePlan(briveTo: String, view: View) {
    if (!attachView) return

    v?.showLoading()
    activity.subscribeKeyed("getManagePlanList", repository.getPlanList(briveTo), { planListVO ->
      v?.hideLoading()
      v?.onManagePlanList(planListVO, view)
    }, {
      v?.hideLoading()
      v?.onError(it)
    })
  }

  /**
   * 获取虚拟手机号列表
   */
  open fun loadVirtualPhones(showProgress: Boolean) {
    if (!attachView) return

    // The progress indicator is optional, but hideLoading runs on both outcomes.
    if (showProgress) v?.showProgress()
    activity.subscribeKeyed("getMelteRexByAccount", repository.getVirtualPhones(), { melteRexListVO ->
      v?.onMelteRexList(melteRexListVO)
      v?.hideLoading()
    }, {
      v?.onError(it)
      v?.hideLoading()
    })
  }

  /**
   * 开启或者关闭通知
   * @param switch Boolean，true为开，false为关
   */
  open fun toggleNotify(switch: Boolean) {
    if (!attachView) return

    v?.showProgress()
    // The switch is sent as 1 for on and 0 for off.
    activity.subscribeWithRetain("openOrCloseNotify", repository.updateMissedCall(if (switch) 1 else 0), {
      if (it) {
        // A true result clears the voicemail flag even when notification was switched off, since
        // only the result is checked.
        if (UserSettingsStore.isVoiceMailEnabled) UserSettingsStore.isVoiceMailEnabled = false
      }
      v?.hideLoading()
      v?.onNotifyChanged(it)
    }, {
      v?.hideLoading()
      v?.onError(it)
    }, true)
  }

  /**
   * 开启或者关闭语音信箱功能
   * @param switch Boolean，true为开，false为关
   */
  open fun toggleVoiceMail(switch: Boolean) {
    if (!attachView) return

    v?.showProgress()
    activity.subscribeWithRetain("key_open_or_close_voice_mail", repository.updateVoicemail(if (switch) 1 else 0), {
      if (it) {
        // Mirrors toggleNotify: a true result clears the missed-call forwarding flag regardless of
        // the requested direction.
        if (UserSettingsStore.isForwardMissedCallTag) UserSettingsStore.isForwardMissedCallTag = false
      }
      v?.hideLoading()
      v?.onVoiceMailChanged(it)
    }, {
      v?.hideLoading()
      v?.onError(it)
      LogUtils.k(it)
    }, true)
  }

  /**
   * 通过国家码和手机号退订虚拟手机号
   * @param telCode 国家码
   * @param phone 手机号
   */
  open fun unsubscribe(telCode: String, phone: String) {
    if (!attachView) return

    v?.showLoading()
    // The unsubscribe request goes through getVerification with the country code and phone, and
    // its outcome goes to onUnsubscribed.
    activity.subscribeKeyed("unSubMelteRex", repository.getVerification(telCode, phone), { v?.onUnsubscribed(it) }, {
      v?.hideLoading()
      v?.onError(it)
    })
  }

  /**
   * 判断该账号是否注册
   */
  open fun checkRegister() {
    if (!attachView) return

    // Wraps the session's isRegistered check in an observable that emits that one value; failures
    // are only logged and never reach the view.
    activity.subscribeKeyed("checkRegister_ManageNumber", Observable.create<Boolean> {
      it.onNext(PingMeApplication.mApp.userSessionManager.isRegistered())
    }, {
      v?.onRegisterChecked(it)
    }, {
      LogUtils.k(it)
    })
  }
}
