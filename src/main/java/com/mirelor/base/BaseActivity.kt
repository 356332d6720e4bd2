/*
 * Provides the shared activity base: onCreate runs subclass hooks in a fixed order (pre-content
 * setup, layout, optional bundle parsing, view setup, click binding), sets up an immersive status
 * bar and forces portrait. A broadcast receiver is registered only between onStart and onStop.
 * Network calls go through subscribeInternal and its wrappers, which wrap the callbacks in
 * ActivityObserver inside a CancellableObserver and keep them in a key-indexed map for
 * cancelSubscription. They run work on the io scheduler and deliver results on the main thread.
 * ActivityObserver routes errors by type, sending ApiException codes the caller did not list to
 * handleRequestError, which shows recharge, captcha, retry or generic dialogs and logs the user
 * out for some codes.
 */
package com.mirelor.base

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.schedulers.Schedulers
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.log.LogLevel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.message.PushAgent
import com.mirelor.R
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.receiver.CommonBroadcastReceiver
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.ValidateCaptchaActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.LoadingProgressDialog
import com.mirelor.widget.ViewTouchListener
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import logging.Logger
import app.account.ApiClient
import org.greenrobot.eventbus.EventBus
import app.exception.CallRateException as AdWatchException
import app.exception.ApiException
import app.exception.SmsSendException as TollFreeFailureException
import r6.CancellableObserver
import app.rx.SchedulerProvider
import app.event.RegisterEvent
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer as ErrorConsumer
import app.dao.manager.UserSettingsStore

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Adapts the caller's callbacks to an RxJava Observer: onNext forwards items, onComplete runs
     * the optional action, and onError picks a handler by exception type. The activity reference
     * is used to skip UI work once it is finishing, and specifiedCode lists ApiException return
     * codes that bypass the default handling.
     */
    inner class ActivityObserver(
        private val action: Action?,
        private val onError: ErrorConsumer<Throwable>?,
        private val activity: BaseActivity,
        private vararg val specifiedCode: Int,
        private val onNext: ErrorConsumer<in Any>
    ) : Observer<Any> {

        override fun onNext(t: Any) {
            onNext.accept(t)
        }

        /**
         * The Disposable is not stored, so this observer cannot dispose its own upstream.
         */
        override fun onSubscribe(d: Disposable) {}
        /**
         * 完成时 运行Action
         */
        override fun onComplete() {
            action?.run()
        }

        // 请求网络错误响应处理
        override fun onError(t: Throwable) {
            // With a null onError the error is dropped: none of the branches, not even the
            // dialogs, run.
            onError?.let { error ->
                try {
                    // The two specific exception types are tested before ApiException, so if they
                    // extend it they never reach handleRequestError.
                    when (t) {
                        is AdWatchException -> {
                            // Skipped while finishing so no handler runs against a closing window;
                            // in that case the error is not passed to the caller either.
                            if (!activity.isFinishing) {
                                activity.onBusinessError(t, error)
                            }
                        }
                        is TollFreeFailureException -> {
                            if (!activity.isFinishing) {
                                // The dialog text and the link both come from the exception's
                                // result; the positive button dismisses before opening the link,
                                // and the negative one only closes.
                                val dialog = t.result
                                MessageDialogBuilder(activity)
                                    .setContent(dialog.content)
                                    .setPositiveButton(R.string.open_link, DialogInterface.OnClickListener { dialogInterface, i ->
                                        dialogInterface.dismiss()
                                        AppUtils.openLink(activity, t.result.link)
                                    }, false)
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show()
                            }
                        }
                        is ApiException -> {
                            // Example: with specifiedCode [400000], a 400000 response goes
                            // straight to the caller's callback and no retry dialog is shown,
                            // while any other code goes to handleRequestError. While finishing,
                            // every ApiException goes to the caller.
                            if (activity.isFinishing || t.returnCode in specifiedCode) {
                                error.accept(t)
                            } else {
                                activity.handleRequestError(t, error)
                            }
                        }
                        else -> {
                            error.accept(t)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions thrown by the handlers or the dialog code are logged rather than
                    // rethrown from onError.
                    Logger.error(e)
                }
            }
        }
    }

    /**
     * Selects how shouldHideKeyboard treats a touch relative to the focused EditText.
     */
    enum class KeyboardHideMode { Always, Above, Below }

    /**
     * Cache for findCachedView; only non-null lookups are stored.
     */
    open var viewCache = mutableMapOf<Int, View>()

    private var paused = false // 是否暂停
    private var actionBar: SuperTextView? = null // 类变量-ActionBar
    private var titleBar: SuperTextView? = null // 类变量-TitleBar
    private var errorDialog: BottomDialog? = null // 类变量-错误提示弹窗
    private var statusBarImmersive = false // 类变量-状态栏沉浸模式
    /**
     * Observers kept by key so cancelSubscription can stop them; entries are added only when
     * retain is false.
     */
    private val subscriptions: MutableMap<CharSequence, Observer<*>> = mutableMapOf() // 观察者集合
    /**
     * Checked in registration order on each ACTION_DOWN; the first listener that returns true
     * consumes the event.
     */
    private val touchListeners = mutableListOf<ViewTouchListener>()
    /**
     * Registered in onStart and unregistered in onStop, so it receives broadcasts only while the
     * activity is started.
     */
    private val commonReceiver = CommonBroadcastReceiver(this)


    /**
     * 软键盘收起模式
     */
    open protected fun getKeyboardHideMode(): KeyboardHideMode {
        return KeyboardHideMode.Always
    }

    /**
     * 判断是否要收起键盘
     */
    private fun shouldHideKeyboard(v: View?, event: MotionEvent?): Boolean {
        // Only a focused EditText with an event qualifies; any other focus yields false. The touch
        // is compared against the field's window location and measured size.
        if (v != null && (v is EditText) && event != null) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            if (getKeyboardHideMode()==KeyboardHideMode.Always){
                // Hides when the touch lands outside the field. Example: a field at (100, 200)
                // sized 300x50 ends at y 250, so a touch at rawY 260 returns true.
                return !(event.rawX > leftTop[0] && event.rawX < leftTop[0] + v.getMeasuredWidth() && event.rawY > leftTop[1] && event.rawY < leftTop[1] + v.getMeasuredHeight())
            }else if (getKeyboardHideMode()==KeyboardHideMode.Above){
                // Hides only for touches more than 10 px above the field's top; with a top of 200,
                // a touch at rawY 185 hides and one at 195 does not.
                return event.rawY < (leftTop[1]-10)
            }else if (getKeyboardHideMode()==KeyboardHideMode.Below){
                // Hides only for touches more than 10 px below the bottom; with a top of 200 and a
                // height of 50, the cut-off is rawY 260.
                return event.rawY > (leftTop[1]+v.getMeasuredHeight()+10)
            }
        }
        return false
    }

    /**
     *  是否沉浸式状态栏
     *
     * return
     */
    private fun setupImmersiveStatusBar(): Boolean {
        //版本号23 状态栏字体变成黑色
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23+ this assignment replaces all earlier flags with a light (dark-icon)
            // status bar and a fullscreen layout; the next block ORs more flags on top of it.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    // 布局占领整个屏幕，状态栏非Immersive沉浸状态下占位
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            // 表示Activity布局占据着整个屏幕空间，但是状态栏会显示在屏幕上面（也就是Activity会占有状态栏）
            decorView.systemUiVisibility = (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            // Content is drawn behind the status bar, so the bar itself is given the startup
            // background colour.
            window.statusBarColor = ResourceHelper.getColor(R.color.color_startup_bg)
            return true
        } else if (Build.VERSION.SDK_INT >= 19) {
            // API 19-20 have no status bar colour, so a translucent status bar is used instead.
            // Below 19 the method returns false and no status bar spacing is applied.
            val params = window.attributes
            // 意味着statusBar的高度不会再Activity内 显示，而是integrated到屏幕上
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or params.flags
            return true
        }
        return false
    }

    /**
     * 获取或创建订阅者
     *
     * @param key         订阅者Key，如果订阅者之前已经存在则不重复创建
     * @param onNext      数据处理回调
     * @param onError     错误处理回调
     * @param retain      为true时每次新建订阅者且不保存到集合中
     * @param action      完成动作
     * @param specifiedCode 用于中断异常默认处理框架的错误码，当为网络异常中断错误码则不执行默认处理
     *
     */
    private fun getOrCreateSubscriber(
        key: CharSequence,
        onNext: ErrorConsumer<in Any>,
        onError: ErrorConsumer<Throwable>?,
        action: Action?,
        retain: Boolean,
        vararg specifiedCode: Int
    ): Observer<Any> {
        // A stored observer with the same key is returned as is, so a later non-retained call with
        // that key keeps the earlier callbacks and ignores the new ones.
        var subscription: Observer<*>? = subscriptions[key]
        //当前没有订阅者或者当前不保留订阅时，新建一个订阅者
        if (subscription == null || retain) {
            // The ActivityObserver is wrapped in CancellableObserver; cancelSubscription relies on
            // that type to call cancel().
            subscription = CancellableObserver(
                ActivityObserver(action, onError, this, *specifiedCode, onNext = onNext)
            )
            // Retained subscribers are never stored, so they cannot be found or cancelled by key.
            if (!retain) {
                // 保存到订阅者集合中，可通过key取消订阅
                subscriptions[key.toString()] = subscription
            }
        }
        return subscription as Observer<Any>
    }

    fun isStatusBarImmersive(): Boolean = statusBarImmersive

     fun fetchVerification(): Observable<VerificationVO> {
        // Each item passes through map, which clears local session state via logout() before the
        // item reaches the subscriber.
        return PingMeApplication.instance.domain
            .logout()
            .subscribeOn(Schedulers.io())
            .map {
                logout()
                it
            }
    }
    /**
     * 订阅操作
     *
     * @param key           订阅者KEY，可通过key来取消订阅
     * @param observable    被观察者
     * @param onNext        处理方法
     * @param onError       错误处理方法
     * @param action        完成回调
     * @param retain        为true时每次新建订阅者且不保存，结束时执行完成回调
     * @param specifiedCode 中断默认响应的错误特殊处理错误码
     */
     fun <T> subscribeInternal(key: CharSequence,
        observable: Observable<T>?,
        onNext: ErrorConsumer<in T>?,
        onError: ErrorConsumer<Throwable>?,
        action: Action?,
        retain: Boolean,
        vararg specifiedCode: Int
    ) {
        // Both of these are required; a null onError or action is allowed and simply skips that
        // handling.
        if (onNext == null || observable == null) {
            // 被观察者和数据处理方法不能为空
            throw IllegalArgumentException("observable or onNext can not be null")
        }

        val subscription = getOrCreateSubscriber(key, onNext as ErrorConsumer<in Any>, onError, action, retain, *specifiedCode)
        // Work runs on the io scheduler and results arrive on the main thread. AutoDispose ties
        // the subscription to the activity lifecycle, so it is disposed at the matching lifecycle
        // event.
        val proxy: ObservableSubscribeProxy<T> = observable.subscribeOn(Schedulers.io())
            .observeOn(SchedulerProvider.mainThread()) // 切换到主线程
            .doFinally {
                // For retained subscribers the completion path is also run from doFinally, so the
                // action runs even when the stream fails or is disposed.
                if (retain) subscription.onComplete()
            }
            .`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(lifecycle)))

        proxy.subscribe(subscription as Observer<in T>)
    }


    /**
     * 带回调标记的订阅操作
     *
     * @param key           订阅者KEY，可通过key来取消订阅
     * @param observable    被观察者
     * @param onNext        处理方法
     * @param onError       错误处理方法
     * @param action        完成回调
     * @param specifiedCode 中断默认响应的错误特殊处理错误码
     */
     fun <T> subscribeWithCallbacks(key: CharSequence,
        observable: Observable<T>?,
        onNext: ErrorConsumer<in T>?,
        onError: ErrorConsumer<Throwable>?,
        action: Action?,
        vararg specifiedCode: Int) {
        // Non-retained: the observer is stored under key, and the action runs on normal
        // completion.
        subscribeInternal(key, observable, onNext, onError, action, false, *specifiedCode)
    }

    /**
     * 订阅操作
     *
     * @param key           订阅者KEY，可通过key来取消订阅
     * @param observable    被观察者
     * @param onNext        处理方法
     * @param onError       错误处理方法
     * @param retain        为true时每次新建订阅者且不保存，结束时执行完成回调
     * @param specifiedCode 中断默认响应的错误特殊处理错误码
     */
     fun <T> subscribeWithRetain(key: CharSequence,
        observable: Observable<T>?,
        onNext: ErrorConsumer<in T>,
        onError: ErrorConsumer<Throwable>?,
        retain: Boolean,
        vararg specifiedCode: Int) {
        // No completion action is passed; retain decides whether the observer is stored under key.
        subscribeInternal(key, observable, onNext, onError, null, retain, *specifiedCode)
    }

    /**
     * 订阅操作
     *
     * @param key           订阅者KEY，可通过key来取消订阅
     * @param observable    被观察者
     * @param onNext        处理方法
     * @param onError       错误处理方法
     * @param specifiedCode 中断默认响应的错误特殊处理错误码
     */
     fun <T> subscribeKeyed(key: CharSequence, observable: Observable<T>?, onNext: ErrorConsumer<in T>, onError: ErrorConsumer<Throwable>?, vararg specifiedCode: Int) {
        // Stored under key, with no completion action.
        subscribeWithRetain(key, observable, onNext, onError, false, *specifiedCode)
    }

    /**
     * 后台订阅操作
     *
     * @param key        订阅者KEY，可通过key来取消订阅
     * @param observable 被观察者
     * @param onNext     处理方法
     * @param onError    错误处理方法
     */
    fun <T> subscribeInBackground(
        key: CharSequence,
        observable: Observable<T>?,
        onNext: ErrorConsumer<in T>,
        onError: ErrorConsumer<Throwable>?
    ) {
        if (observable == null) {
            // Unlike subscribeInternal there is no AutoDispose step, so this subscription outlives
            // lifecycle events and stops only by completing, failing or through
            // cancelSubscription.
            throw IllegalArgumentException("observerInBackground observable or onNext can not be null")
        }

        // Int.MAX_VALUE is the only specified code, so an ApiException with any other code still
        // goes through handleRequestError's dialogs.
        val subscription = getOrCreateSubscriber(key, onNext as ErrorConsumer<in Any>, onError, null, false, Int.MAX_VALUE)
        observable.subscribeOn(Schedulers.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(subscription as Observer<in T>)
    }

    /**
     * Returning -1 makes onCreate skip setContentView.
     */
    abstract fun getLayoutId(): Int // Layout布局文件资源ID
    protected open fun onResumeRefresh() {}
    /**
     * Receives AdWatchException-typed errors from ActivityObserver while the activity is not
     * finishing. The default does nothing, so the caller's onError is never called for them unless
     * a subclass calls it.
     */
    protected open fun onBusinessError(
        t: AdWatchException,
        onError: ErrorConsumer<Throwable>
    ) { }

    /**
     * Runs before setContentView, for setup that must precede the layout.
     */
    protected open fun initBeforeContent() {}
    /**
     * Called by onCreate after setContentView, so the title bar, action bar and status holder ids
     * are looked up in the set layout; each of these views is optional.
     */
    protected open fun initViews() {
        titleBar = findViewById(R.id.title_bar)
        titleBar?.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(R.color.color_ripple_reveal)))

        actionBar = findViewById(R.id.action_bar)
        actionBar?.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(R.color.color_ripple_reveal)))

        // The status holder view is sized only when the content is drawn under the status bar.
        if (setupImmersiveStatusBar()) {
            statusBarImmersive = true
            findViewById<SuperTextView>(R.id.holder_status)?.let {
                adjustStatusBarHeight(it)
            }
        }
    }

    @CallSuper
    protected open fun bindClickListeners() {
        // Overrides must call super, or tapping the title bar no longer goes back.
        titleBar?.setOnClickListener { onBackPressed() }
    }


    /**
     * 调整状态栏的高度。子类通过重写此方法可以自定义状态栏高度
     */
    protected open fun adjustStatusBarHeight(statueBar: SuperTextView) {
        // The holder's parent must be a LinearLayout; any other parent makes this cast throw.
        val layoutParams = statueBar.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = ScreenUtils.getStatusBarHeight()
        statueBar.layoutParams = layoutParams
    }

    // 是否必须有传递的参数 Bundle,false 默认不需要
    protected open fun requiresBundle(): Boolean = false

    /**
     * Runs from onCreate with the intent extras, only when requiresBundle() is true, and before
     * initViews.
     */
    @CallSuper
    protected open fun onBundleReady(bundle: Bundle) {}

    /**
     * 获取Bundle内容
     *
     * return
     */
    protected fun getBundleArgs(): Bundle {
        // Throws when the subclass has not opted in or the intent carries no extras; onCreate
        // turns either case into finish().
        if (!requiresBundle()) {
            throw IllegalStateException("不允许提供 bundle")
        }

        // 检查Bundle为空安全性
        val bundle = intent.extras
        if (bundle == null) {
            throw IllegalStateException("请 保证 bundle 不为空")
        }
        return bundle
    }

    /******************** Activity生命周期与其他方法 begin ********************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: pre-content hook, layout, bundle parsing, then views and listeners,
        // so initViews can rely on values set in onBundleReady.
        initBeforeContent()
        val layoutId = getLayoutId()
        if (layoutId != -1) {
            setContentView(layoutId)
        }

        // 将应用设置为用户"活跃"状态
        PushAgent.getInstance(this).onAppStart()

        if (requiresBundle()) {
            try {
                onBundleReady(getBundleArgs())
            } catch (e: IllegalStateException) {
                // Any IllegalStateException, including one thrown inside onBundleReady, finishes
                // the activity; initViews and bindClickListeners still run afterwards in this
                // call.
                finish()
            }
        }
        initViews()
        bindClickListeners()

        // 强制竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // 隐藏软键盘
        AppUtils.hideKeyboard(this)
    }

    override fun onResume() {
        super.onResume()
        // onResumeRefresh runs on every resume: the first after creation and each one after a
        // pause.
        onResumeRefresh()
        paused = false
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop.
        registerReceiver(commonReceiver, CommonBroadcastReceiver.createIntentFilter())
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(commonReceiver)
    }

    /**
     * Passing null lets handleRequestError show its generic dialog again.
     */
    fun setErrorDialog(dialog: BottomDialog?) {
        this.errorDialog = dialog
    }

    protected fun getTitleBar(): SuperTextView? = titleBar
    protected fun getActionBarView(): SuperTextView? = actionBar

    open fun findCachedView(viewId: Int): View? {
        var v: View?
        v = viewCache[viewId]
        // A missing id is not cached, so repeated misses query the view tree each time.
        if (v == null) {
            v = findViewById<View>(viewId)
            if (v != null) {
                viewCache[viewId] = v
            }
        }
        return v
    }
    /**
     * 检查错误信息，对特定错误进行特殊处理
     *
     * @param t        错误对象
     * @param onError  错误处理回调
     */
     fun handleRequestError(t: ApiException, onError: ErrorConsumer<Throwable>) {
        // Picks a reaction by returnCode. Only the dialogs' buttons call the caller's onError, and
        // some branches never call it.
        when (t.returnCode) {
            // 账户余额不足
            // 弹出对话窗，取消忽略，确定重定向到充值页面，
            300002, 400001 -> {
                // Both buttons end with onError, so the caller sees the failure whether the user
                // recharges or cancels.
                AlertDialogBuilder(this)
                    .setLayout(NewMsgDialogs.getAlertLayoutId())
                    .setTitle(ResourceHelper.getString(R.string.text_money_not_enough))
                    .setMessage(t.message)
                    .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        onError.accept(t)
                    }
                    .setPositiveButton(R.string.recharge, DialogInterface.OnClickListener { dialogInterface, i ->
                        RechargeActivity.start(this, ResourceHelper.getString(R.string.cancel))
                        dialogInterface.dismiss()
                        onError.accept(t)
                    })
                    .create().show()
            }
            100010 -> {
                // 重定向到验证码拦截页面
                LoadingProgressDialog.show(this)
                // Shows the loading dialog and opens the captcha screen with the exception
                // message; a null message throws here, and the caller's onError is not called.
                ValidateCaptchaActivity.start(this, t.message!!)
            }
            400000 -> {
                // Only the retry button calls onError; cancel just closes with no callback.
                AlertDialogBuilder(this)
                    .setLayout(NewMsgDialogs.getAlertLayoutId())
                    .setTitle(ResourceHelper.getString(R.string.enter_the_lang_notification))
                    .setMessage(t.message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.retry, DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                        onError.accept(t)
                    })
                    .create().show()
            }
            else -> {
                // 弹出错误信息 登出账户
                LogUtils.t(t.message)
                // Only one generic error dialog is shown at a time. While errorDialog is set,
                // later errors are neither shown nor passed to their onError.
                if (errorDialog == null) {
                    errorDialog = AlertDialogBuilder(this)
                        .setLayout(R.style.DialogStyle_Alert)
                        .setMessage(t.message)
                        .setConfirmListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            this.setErrorDialog(null)
                            onError.accept(t)
                        }.create()
                    errorDialog?.show()
                }

                // Stack traces are printed only at the full log level.
                if (Logger.getSettings().getLevel() == LogLevel.FULL) {
                    t.printStackTrace()
                }
                // These three codes also end the session. On success fetchVerification's map calls
                // logout(), and the error callback calls logout() directly, so local state is
                // cleared either way. The stored 'logout' key reuses an existing observer if one
                // is still kept.
                if (t.returnCode == 200017 || t.returnCode == 200039 || t.returnCode == 100014) {
                    subscribeKeyed(
                        "logout", fetchVerification(), { verificationVO: VerificationVO? ->
                            Logger.info("because of the return code from network, account Logout success")
                        }, { e: Throwable? ->
                        Logger.error(e)
                        logout()
                    })
                }
            }
        }
    }

    fun logout() {
        // Clears the SIP profile, user session, SIP session and cache data, then resets stored
        // settings so the next login starts fresh: contacts upload again, the chat list is
        // fetched, and the missed call count is zero.
        PingMeApplication.instance.sipProfileInfoManager.clear()
        PingMeApplication.instance.userSessionManager.clearUserSession()
        PingMeApplication.instance.sipSessionManager.clear()
        UserSettingsStore.isFirstUploadContact = true
        PingMeApplication.instance.cacheDaoManager.reset()
        PingMeApplication.instance.cacheDaoManager.clear()

        // The settings object is read, edited and assigned back so the change passes through the
        // store's setter.
        val userSettingsInfo = UserSettingsStore.userSettingsInfo
        userSettingsInfo.MY_CALLER_ID = ""
        UserSettingsStore.userSettingsInfo = userSettingsInfo
        UserSettingsStore.myLastUpDataSmsListDate = ""

        UserSettingsStore.shouldGetChatList = true
        UserSettingsStore.missCallCount = 0
        ApiClient.reset()
        // Posted last, after all state is cleared, so listeners react to the logged-out state.
        EventBus.getDefault().post(RegisterEvent(false))
    }
    /**
     * 取消指定的订阅者
     *
     * @param key 订阅者Key
     */
    fun cancelSubscription(key: CharSequence) {
        // Unknown keys are ignored.
        if (subscriptions.isEmpty()) {
            return
        }

        if (subscriptions.containsKey(key)) {
            val observer = subscriptions[key]
            // Stored observers are created as CancellableObserver; any other observer type is
            // completed instead.
            if (observer is CancellableObserver<*>) {
                observer.cancel()
            } else {
                observer?.onComplete()
            }
            // 取消订阅后从集合中移除
            subscriptions.remove(key.toString())
        }
    }
    // 触摸其他地方收起键盘
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is inspected. The keyboard check runs before the listeners, so the
        // keyboard is hidden even when a listener consumes the event.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (shouldHideKeyboard(v, ev)) {
                AppUtils.hideKeyboard(this)
            }

            for (touchListener in touchListeners) {
                if (touchListener.onTouch(ev, v)) {
                    // Consuming here skips super.dispatchTouchEvent and any later listeners.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun addTouchListener(touchListener: ViewTouchListener) {
        touchListeners.add(touchListener)
    }
    companion object
}
