/*
 * Drives in-app recharge for a PaymentView. It loads product ids from ProductRepo, builds a Play
 * Billing client, connects, and once setup succeeds fills skuDetailsList in the same order as
 * productIds, so a list position maps to a product. purchaseItem creates a server order before it
 * launches the billing flow. The client's purchase listener and queryPurchaseHistory both pass
 * purchases to handlePurchase, which hands purchased items to ValidatePurchaseService or shows one
 * pending dialog per order id. The validation outcome comes back as a local broadcast to
 * rechargeStateReceiver, which consumes the token and shows the result; setProdList or
 * loadGoogleProdList must run before purchaseItem, since only initBillingClient assigns
 * mPayClient.
 */
package com.mirelor.mvpframework.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.Choreographer
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastManagerFactory
import com.alibaba.fastjson.JSON
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.GoogleRechargeVO
import com.mirelor.been.OrderIDVO
import com.mirelor.been.PaymentMethodsVO
import com.mirelor.been.Prodlist
import com.mirelor.init.PingMeApplication
import com.mirelor.service.ValidatePurchaseService
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.BottomDialog
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.view.PaymentView
import app.api.ProductRepo
import com.blankj.utilcode.util.LogUtils
import recyclerbase.BasePresenter
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ConsumeParams
import app.rx.SchedulerProvider

/**
 * The CheckResult lint is suppressed for the whole class; the feedback subscription in
 * initBillingClient does not keep its returned Disposable.
 */
@SuppressLint("CheckResult")
class RechargePresenter(baseActivity: BaseActivity) : BasePresenter<PaymentView>(baseActivity) {
    /**
     * 内购工具类
     */
    lateinit var mPayClient: BillingClient
    /**
     * Product ids from the last product list, in list order. setProdList and loadGoogleProdList
     * replace it, and onBillingSetup uses both its contents and its order to build skuDetailsList.
     */
    private val productIds = ArrayList<String>()

    /**
     * 产品列表
     */
    private var skuDetailsList: MutableList<SkuDetails?> = ArrayList()
    private val repository = ProductRepo()

    /**
     * 等待校验列表
     */
    private val pendingDialogs = LinkedHashMap<String?, BottomDialog?>()

    /**
     * 接收充值结果广播
     */
    private val rechargeStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles the three recharge actions registered in initBillingClient and ignores any other
        // action. Every handled branch hides the loading indicator first.
        override fun onReceive(context: Context?, intent: Intent) {
            // The !! throws if a broadcast arrives without an action.
            val action = intent.action!!
            when (action) {
                "com.mirelor.service.RECHARGE_NO_SUCCESS" -> {
                    getView()?.hideLoading()
                    // Prices are reloaded only when the cached handshake flag asks for it;
                    // otherwise the shown list stays as it is.
                    if (PingMeApplication.mApp.cacheDaoManager.handShaking.needRefreshProdList) {
                        loadProdList()
                    }
                }
                "com.mirelor.service.RECHARGE_FAIL" -> {
                    getView()?.hideLoading()
                }
                "com.mirelor.service.RECHARGE_SUCCESS" -> {
                    getView()?.hideLoading()
                    if (PingMeApplication.mApp.cacheDaoManager.handShaking.needRefreshProdList) {
                        loadProdList()
                    }
                    // A success broadcast must carry a GoogleRechargeVO under "result" and the
                    // purchase token under "token"; a missing value throws here or at token!!
                    // below.
                    val vo =
                        intent.getParcelableExtra<Parcelable?>("result")!! as GoogleRechargeVO
                    getView()?.showRechargeResult(vo)
                    val token =
                        intent.getStringExtra("token")
                    val consumeParams =
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(token!!)
                            .build()
                    // Consuming the token lets the same in-app product be bought again. The
                    // success dialog appears only after consume returns OK, so a failed consume
                    // just logs and shows no dialog.
                    mPayClient.consumeAsync(consumeParams) { eitem: BillingResult, s: String ->
                        if (eitem.responseCode == BillingResponseCode.OK) {
                            LogUtils.i("consumeAsync success token $s")
                            // Fills purchase_notice with amount, gift and aftercredit, in that
                            // order, to match the placeholders of the string resource.
                            val txt = String.format(
                                ResourceHelper.getString2(R.string.purchase_notice),
                                vo.amount,
                                vo.gift,
                                vo.aftercredit
                            )
                            MessageDialogBuilder(activity)
                                .setTitle(ResourceHelper.getString2(R.string.success))
                                .setMessage(txt)
                                .setOkButton { dialog: DialogInterface?, w: Int -> dialog!!.dismiss() }
                                .create()
                                .show()
                        } else {
                            LogUtils.K("consumeAsync fail token $s")
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     *检查账月余额
     */
    fun checkBalance() {
        // Does nothing when no view is attached. The string emitted by getFormattedRate is handed
        // to the view as a payment URL.
        if (!isViewAttached()) return
        view?.showLoading()
        activity.subscribeKeyed("checkBalance", repository.getFormattedRate(), { payUrl: String ->
            view?.hideLoading()
            view?.showPaymentUrl(payUrl)
        }, { e: Throwable ->
            view?.hideLoading()
            LogUtils.k(e)
        })
    }

    /**
     * 获取支付方式
     */
    fun loadPaymentMethods() {
        // Does nothing when no view is attached; on success only the paymentMethods field of the
        // response reaches the view.
        if (!isViewAttached()) return
        view?.showLoading()
        activity.subscribeKeyed("getPaymentMethods", repository.getPaymentMethods(), { json: PaymentMethodsVO ->
            view?.hideLoading()
            view?.showPaymentMethods(json.paymentMethods)
        }, { cause: Throwable ->
            view?.hideLoading()
            view?.onError(cause)
        })
    }


    /**
     * Before layout a view measures 0 by 0, so the method re-posts itself to the next frame
     * through Choreographer until both sizes are non-zero and then reports them once. Each retry
     * checks isViewAttached again, so the loop stops if the view detaches.
     */
    fun notifyViewSize(view: View) {
        if (!isViewAttached()) return
        if (view.measuredWidth == 0 || view.measuredHeight == 0) {
            Choreographer.getInstance().postFrameCallback {
                notifyViewSize(view)
            }
        } else {
            getView()?.showCoordinates(
                view.measuredWidth.toFloat(),
                view.measuredHeight.toFloat()
            )
        }
    }

    /**
     * Any throwable is caught and logged, including the one thrown when mPayClient was never
     * initialised. If endConnection throws, the unregister step is skipped.
     */
    fun destroyBilling() {
        try {
            mPayClient.endConnection()
            BroadcastManagerFactory.getInstance(activity).unregisterReceiver(rechargeStateReceiver)
        } catch (e: Throwable) {
            LogUtils.t(e.message)
        }
    }
    /**
     * 请求商品列表
     */
    fun loadGoogleProdList() {
        if (!this.isViewAttached) {
            return
        }
        view?.showLoading()
        // observeOn moves doOnNext to the main thread, so productIds is refilled and the billing
        // client is built before the view receives the same list.
        activity.subscribeKeyed(
            "onGetGoogleProdList",
            repository.getCachedProducts().observeOn(
                SchedulerProvider.main()
            ).doOnNext { prodList: List<Prodlist> ->
                productIds.clear()
                for (s in prodList) {
                    productIds.add(s.pid)
                }
                initBillingClient()
            }, { prodList: List<Prodlist> ->
                view?.hideLoading()
                view?.showProducts(prodList)
            }, { cause: Throwable ->
                view?.hideLoading()
                view?.onError(cause)
            })
    }

    /**
     * Does the same work as the doOnNext step of loadGoogleProdList, but for a list the caller
     * already holds. It replaces productIds and builds a fresh billing client.
     */
    fun setProdList(prodList: List<Prodlist>) {
        productIds
            .clear()
        for (s in prodList) {
            productIds
                .add(s.pid)
        }
        initBillingClient()
    }

    /**
     * 购买
     */
    fun purchaseItem(position: Int): Boolean {
        // Returns false and shows the cant_recharge alert when the client is not ready or position
        // is past the loaded details. It returns true as soon as the order request starts, before
        // the billing flow opens.
        return if (mPayClient.isReady && skuDetailsList.size > position) {
            val skuDetails = skuDetailsList[position]
            LogUtils.w(skuDetails)
            if (isViewAttached) {
                view?.showLoading()
            }
            // A server order is created for the SKU first, and the billing flow is launched only
            // when that succeeds. The trailing true is passed to subscribeWithRetain.
            activity.subscribeWithRetain(
                "ifAllowPurchase",
                repository.createOrder(skuDetails!!.sku), { json: OrderIDVO? ->
                    view?.hideLoading()
                    // The flow carries the skuDetails captured above and the account id from
                    // StringUtils.getAccountId().
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).setObfuscatedAccountId(StringUtils.getAccountId())
                        .build()
                    mPayClient.launchBillingFlow(activity, billingFlowParams)
                }, { exception: Throwable ->
                    view?.hideLoading()
                    view?.onError(exception)
                }, true)
            true
        } else {
            AlertDialogBuilder(activity)
                .setLayout(R.layout.dialog_alert_no_btn)
                .setMessageRes(R.string.cant_recharge)
                .setCancelButton(null)
                .create()
                .show()
            false
        }
    }

    /**
     * 处理交易
     */
    fun handlePurchase(purchase: Purchase) {
        // Returns at once when no view is attached, so a purchase delivered at that moment is not
        // validated through this call.
        if (!isViewAttached) return
        view?.hideLoading()
        //已买到该物品
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
            // A purchase that moved from pending to purchased first closes its pending dialog,
            // then goes to ValidatePurchaseService with its token, signature, original JSON and
            // the current user's callpin.
            if (pendingDialogs.containsKey(purchase.orderId)) {
                val dlg = pendingDialogs.remove(purchase.orderId)
                dlg?.dismiss()
            }
            //credit
            ValidatePurchaseService.startValidateServices(
                activity,
                purchase.skus,
                purchase.orderId!!,
                purchase.originalJson,
                purchase.signature,
                purchase.purchaseToken,
                PingMeApplication.mApp.userSessionManager.queryUser().callpin
            )
        } else if (purchase.purchaseState == PurchaseState.PENDING) {
            // Only one pending dialog is kept per order id, so repeated PENDING updates for the
            // same order are ignored while its dialog is stored. Pressing OK removes the entry and
            // shows loading again.
            if (!pendingDialogs.containsKey(purchase.orderId)) {
                val dlg: BottomDialog = AlertDialogBuilder(activity)
                    .setLayout(R.layout.dialog_alert_no_btn)
                    .setTitle(ResourceHelper.getString2(R.string.purchase_pending))
                    .setNegativeButton(R.string.ok) { dialogInterface: DialogInterface, i: Int ->
                        dialogInterface.dismiss()
                        pendingDialogs.remove(
                            purchase.orderId
                        )
                        view?.showLoading()
                    }
                    .create()
                dlg.show()
                // Stored after show so that the PURCHASED branch can find and dismiss it later.
                pendingDialogs[purchase.orderId!!] = dlg
            }
        }
    }

    /**
     * 连接到google服务
     */
    private fun connectToBillingService(): Boolean {
        LogUtils.i("connectToPlayBillingService")
        // Returns true when a connection attempt was started and false when the client was already
        // ready. A disconnect is only logged here; reconnecting happens in the purchase listener
        // on SERVICE_DISCONNECTED.
        if (!mPayClient.isReady) {
            mPayClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    LogUtils.i("onBillingSetupFinished")
                    onBillingSetup(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    LogUtils.i("onBillingServiceDisconnected")
                }
            })
            return true
        }
        return false
    }

    /**
     * On OK it first checks existing purchases, then asks for in-app SKU details of productIds.
     * Other codes are only logged.
     */
    fun onBillingSetup(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                //查询已有的购买记录
                queryPurchaseHistory()
                /**
                 * 获取商品明细
                 */
                LogUtils.w(productIds)
                val build = SkuDetailsParams.newBuilder().setSkusList(productIds)
                    .setType(BillingClient.SkuType.INAPP).build()
                mPayClient.querySkuDetailsAsync(build) { eitem: BillingResult?, list: List<SkuDetails?>? ->
                    LogUtils.w(eitem)
                    LogUtils.w(list)
                    // On a non-OK result or an empty list, skuDetailsList keeps its previous
                    // contents and purchaseItem keeps using them.
                    if (eitem!!.responseCode != BillingResponseCode.OK || list == null || list.isEmpty()) {
                        LogUtils.k("国内地区不支持google支付，需要翻墙")
                        return@querySkuDetailsAsync
                    }
                    // Rebuilt in productIds order, skipping ids with no details. Example:
                    // productIds [a, b, c] with details returned only for a and c gives
                    // skuDetailsList [a, c].
                    skuDetailsList.clear()
                    for (productId in productIds) {
                        for (skuDetails in list) {
                            if (skuDetails!!.sku == productId) {
                                skuDetailsList.add(skuDetails)
                                break
                            }
                        }
                    }
                }
            }

            BillingResponseCode.BILLING_UNAVAILABLE -> {
                LogUtils.i(billingResult.debugMessage)
            }
            else -> {
                LogUtils.i(billingResult.debugMessage)
            }
        }
    }

    /**
     * 初始化google支付
     */
    private fun initBillingClient() {
        // Each call registers the receiver for the three recharge actions and builds a new client
        // that replaces mPayClient.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.mirelor.service.RECHARGE_SUCCESS")
        intentFilter.addAction("com.mirelor.service.RECHARGE_NO_SUCCESS")
        intentFilter.addAction("com.mirelor.service.RECHARGE_FAIL")
        BroadcastManagerFactory.getInstance(activity).registerReceiver(
            rechargeStateReceiver,
            intentFilter
        )
        // The purchase listener gets every result of a launched billing flow and passes the
        // purchases and response code to the steps below.
        val builder = BillingClient.newBuilder(activity)
            .setListener { responseCode: BillingResult, purchases: List<Purchase>? ->
                val code = responseCode.responseCode
                val `msg` = responseCode.debugMessage
                LogUtils.t(
                    code,
                    msg
                )
                LogUtils.w(purchases)
                val state = responseCodeToString(
                    code,
                    `msg`
                )
                LogUtils.i(state)
                // Every result other than OK or USER_CANCELED is sent to the server through
                // addFeedback on a background scheduler, with the code name and the purchases as
                // fastjson text.
                if (code != BillingResponseCode.OK && code != BillingResponseCode.USER_CANCELED) {
                    val pur = JSON.toJSONString(
                        purchases
                    )
                    PingMeApplication.mApp.domain.addFeedback(
                            "onPurchasesUpdated responseCode $state purchases $pur"
                        ).subscribeOn(
                            SchedulerProvider.background()
                        ).subscribe({
                            LogUtils.i("addCrashReport success")
                        }) { throwable -> LogUtils.k(throwable) }
                }
                // OK with a null or empty purchase list drops to the final else and is logged as
                // not successful.
                if (code == BillingResponseCode.OK && purchases != null && purchases.isNotEmpty()) {
                    /**
                     * 充值成功:处理交易
                     */
                    LogUtils.i("Recharge OK")
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                } else if (code == BillingResponseCode.USER_CANCELED) {
                    LogUtils.i("User pressed back or canceled a dialog")
                } else if (code == BillingResponseCode.SERVICE_DISCONNECTED) {
                    LogUtils.i("service is connected")
                    // Reconnecting here is the only path that restores a dropped connection.
                    connectToBillingService()
                } else if (code == BillingResponseCode.ITEM_ALREADY_OWNED) {
                    LogUtils.i("Failure to purchase since item is already owned")
                    // Querying purchases again sends any purchased but unacknowledged ones back
                    // through handlePurchase.
                    queryPurchaseHistory()
                } else {
                    LogUtils.i("order is not success: $code")
                }
            }
        // The billing library requires pending purchases to be enabled before build;
        // handlePurchase depends on it for its PENDING branch.
        builder.enablePendingPurchases()
        mPayClient = builder.build()
        connectToBillingService()
    }

    /**
     * 刷新商品列表
     */
    private fun loadProdList() {
        // Runs with an empty key and without showing or hiding loading. The receiver uses it to
        // refresh the product list after a recharge.
        activity.subscribeKeyed("", repository.getProducts(), { prodList: List<Prodlist> ->
            view?.showProducts(prodList)
        }, { cause: Throwable ->
            view?.onError(cause)
            LogUtils.k(cause)
        })
    }

    /**
     * 查询历史记录
     */
    private fun queryPurchaseHistory() {
        LogUtils.i("queryPurchasesHistory")
        // The callback may run off the main thread, so handling moves to the UI thread, where the
        // dialogs and the view are touched.
        mPayClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult: BillingResult, purchaseList: MutableList<Purchase> ->
            LogUtils.i(
                "queryPurchasesHistory results:$purchaseList size: " + purchaseList.size + " "
            )
            activity.runOnUiThread {
                for (purchase in purchaseList) {
                    handlePurchaseHistory(purchase)
                }
            }
        }
    }

    /**
     * 处理购买记录
     */
    private fun handlePurchaseHistory(purchase: Purchase) {
        LogUtils.i(
            "handlePurchaseHistory $purchase handlePurchase.purchaseState: " + purchase.purchaseState + " isAcknowledged: " + purchase.isAcknowledged
        )
        //已购买但尚未确认
        if (purchase.purchaseState == PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            // Only purchased and unacknowledged records are handled again; pending or already
            // acknowledged ones are skipped.
            handlePurchase(purchase)
        }
    }

    /**
     * Maps known response codes to their constant names for logs and feedback. Example:
     * USER_CANCELED gives "USER_CANCELED" whatever msg holds, while a code not listed returns msg
     * unchanged.
     */
    private fun responseCodeToString(code: Int, msg: String): String {
        var message = msg
        when (code) {
            BillingResponseCode.BILLING_UNAVAILABLE -> message = "BILLING_UNAVAILABLE"
            BillingResponseCode.DEVELOPER_ERROR -> message = "DEVELOPER_ERROR"
            BillingResponseCode.ERROR -> message = "ERROR"
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> message = "FEATURE_NOT_SUPPORTED"
            BillingResponseCode.ITEM_ALREADY_OWNED -> message = "ITEM_ALREADY_OWNED"
            BillingResponseCode.ITEM_NOT_OWNED -> message = "ITEM_NOT_OWNED"
            BillingResponseCode.ITEM_UNAVAILABLE -> message = "ITEM_UNAVAILABLE"
            BillingResponseCode.OK -> message = "OK"
            BillingResponseCode.SERVICE_DISCONNECTED -> message = "SERVICE_DISCONNECTED"
            BillingResponseCode.SERVICE_TIMEOUT -> message = "SERVICE_TIMEOUT"
            BillingResponseCode.SERVICE_UNAVAILABLE -> message = "SERVICE_UNAVAILABLE"
            BillingResponseCode.USER_CANCELED -> message = "USER_CANCELED"
            else -> {}
        }
        return message
    }
}
