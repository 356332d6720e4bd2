/*
 * Relays recharge broadcasts to a PingMeRechargePresenter by intent action. All three handled
 * actions hide the view's loading state. Success and no-success also refresh the product list when
 * the app config asks for it, and success passes the parsed result to the view. The lateinit
 * presenter must be assigned before a broadcast arrives.
 */
package com.mirelor.mvpframework.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.mirelor.been.GoogleRechargeVO
import com.mirelor.init.PingMeApplication

import l1.c_2

class PingMeRechargePresenterRechargeStateReceiver : BroadcastReceiver() {
    lateinit var presenter: PingMeRechargePresenter

    override fun onReceive(context: Context, intent: Intent) {
        // An intent with no action throws on the !!, and actions other than these three strings do
        // nothing.
        when(intent.action!!) {
            "com.mirelor.service.RECHARGE_SUCCESS" -> {
                presenter.view()?.hideLoading()
                // 需要时刷新充值方案
                val user = PingMeApplication.instance().dataManager().appConfig()
                if (user.needRefreshProdList) {
                    presenter.refreshProductList()
                }

                // A missing "result" extra throws here, before onRechargeSuccess runs.
                val googleRechargeVO = intent.getParcelableExtra<GoogleRechargeVO>("result")!!
                presenter.view()?.onRechargeSuccess(googleRechargeVO)

                val token = intent.getStringExtra("token")
                c_2.b().b(token!!).a()
                // 处理该请求的对象在此处始终为 null，因此总会抛出空指针异常
                throw NullPointerException()
            }
            "com.mirelor.service.RECHARGE_FAIL" -> {
                presenter.view()?.hideLoading()
            }
            "com.mirelor.service.RECHARGE_NO_SUCCESS" -> {
                presenter.view()?.hideLoading()
                val user = PingMeApplication.instance().dataManager().appConfig()
                if (user.needRefreshProdList) {
                    presenter.refreshProductList()
                }
            }
        }
    }
}
