/*
 * Sets up the app when it runs in the process named "com.mirelor". It configures logging and
 * registers the push delegate, then initializes the DAO factory, API client, country data and push
 * bootstrap. Next it creates a DefaultInitializer and runs it on a background thread. The
 * companion stores the single application object in mApp and returns it from several accessors.
 * scheduledExecutor, getSdkConfig and isInitialized all read mInitializer, so they work only after
 * onCreate has assigned it in that process.
 */
package com.mirelor.init

import amimo.dcc.DccApplication
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ProcessUtils
import com.log.LogLevel
import com.umeng.commonsdk.UMConfigure
import com.mirelor.PushSdkDelegate
import com.mirelor.utils.CallPlaybackHandler
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.NotificationHelper
import image.ImageLoader
import logging.Logger
import app.account.AccountRepository
import app.account.ApiClient
import org.android.agoo.huawei.HuaWeiRegister
import push.PushTagProvider
import app.remote.PjSua2Service
import storage.DaoFactory
import media.PlayerState
import app.dao.manager.AppDaoManager
import app.dao.manager.CacheDaoManager
import app.dao.manager.CloudContactDaoManager
import app.dao.manager.ContactManager
import app.dao.manager.CountryDaoManager
import app.dao.manager.MessageRepository
import app.dao.manager.RecentManager
import app.dao.manager.RecordDaoManager
import app.dao.manager.SipProfileInfoDaoManager
import app.dao.manager.SipSessionDaoManager
import app.dao.manager.UserSessionDaoManager
import bootstrap.ContactChangeEvent
import bootstrap.DefaultInitializer
import app.push.Initializer
import bootstrap.PushBootstrap
import app.push.UmengPushHelper
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Fields are set only in onCreate when ProcessUtils.getCurrentProcessName() equals "com.mirelor". Otherwise they stay unset
 * and reading them throws UninitializedPropertyAccessException.
 */
class PingMeApplication : MultiDexApplication() {

    /**
     * onCreate assigns none of the fields from here through imageLoader, so reading one that has
     * not been set throws UninitializedPropertyAccessException.
     */
    lateinit var domain: AccountRepository
    lateinit var userSessionManager: UserSessionDaoManager
    lateinit var contactManager: ContactManager
    lateinit var sipSessionManager: SipSessionDaoManager
    lateinit var sipProfileInfoManager: SipProfileInfoDaoManager
    lateinit var recentManager: RecentManager
    lateinit var cacheDaoManager: CacheDaoManager
    lateinit var messageDaoManager: MessageRepository
    lateinit var recordDaoManager: RecordDaoManager
    lateinit var cloudContactDaoManager: CloudContactDaoManager
    lateinit var appDaoManager: AppDaoManager
    lateinit var countryDaoManager: CountryDaoManager
    lateinit var imageLoader: ImageLoader
    // 启动过程协调器
    lateinit var mInitializer: Initializer
    lateinit var soundPoolHandler: CallPlaybackHandler
    lateinit var pushSdkDelegate: PushSdkDelegate

    /**
     * 全局定时任务调度器，由 Initializer 持有。
     */
    val scheduledExecutor: ScheduledThreadPoolExecutor
        get() = mInitializer.scheduledExecutor

    /**
     * Returns the initializer's nullable pjSua2Service, which may be null; it throws if
     * mInitializer was never assigned.
     */
    fun getSdkConfig(): PjSua2Service? {
        return mInitializer.pjSua2Service
    }

    /**
     * Umeng pre-init runs on the calling thread, while push initialization runs on its own thread
     * so onCreate does not wait for it.
     */
    private fun initSdks() {
        if ("Google" == "apk") {
            HuaWeiRegister.register(applicationContext)
        }
        // This is set before preInitUmeng runs, so the logging flag is already in place for that
        // call.
        UMConfigure.setLogEnabled(true)

        // U-M-A-N-G pre init
        UmengPushHelper.preInitUmeng(this)
        object : Thread() {
            override fun run() {

                UmengPushHelper.initPush(applicationContext)
            }
        }.start()
    }

    // UI主线程运行，做一些重要动作，请不要卡主主线程
    override fun onCreate() {
        super.onCreate()
        // Device manufacturer, model and the process name are logged before the gate below, so
        // they appear in every process.
        LogUtils.w(DeviceUtils.getManufacturer())
        LogUtils.w(DeviceUtils.getModel())
        LogUtils.i(ProcessUtils.getCurrentProcessName(), "com.mirelor")
        // All setup is gated on this check, so any other ProcessUtils.getCurrentProcessName() value leaves mApp and every
        // lateinit field unset.
        if (ProcessUtils.getCurrentProcessName() == "com.mirelor") {
            // The package name is the log tag, and LogLevel.NONE is the level this logger gets.
            Logger.init(applicationContext.packageName).methodCount(3).hideThreadInfo().logLevel(LogLevel.NONE)
            LogUtils.p().x(false)
            // This must come before startBackgroundInit, whose thread passes mApp to the
            // initializer.
            mApp = this
            // The anonymous provider supplies the application context and a fixed push channel
            // string, which is also logged.
            pushSdkDelegate = PushSdkDelegate.create(object : PushTagProvider {
                override fun getContext(): Context = applicationContext

                override fun pushChannel(): String {
                    LogUtils.t("com.mirelor.GeTuiPush")
                    return "com.mirelor.GeTuiPush"
                }
            })
            pushSdkDelegate.initPush(this)
            pushSdkDelegate.setListener(ContactChangeEvent)
            // init DAO layer
            DaoFactory.getInstance().init(this)
            ApiClient.init()
            CountryUtils.load()
            PushBootstrap.init()

            // This is assigned before startBackgroundInit because the new thread reads
            // mInitializer.
            mInitializer = DefaultInitializer()

            soundPoolHandler = CallPlaybackHandler()

            // 启动后台初始化
            startBackgroundInit()

            // initSdks is skipped when DeviceUtils.getModel() is "FRD-AL00".
            if (DeviceUtils.getModel() != "FRD-AL00") {
                initSdks()
            }
            // Notification channels exist only from Android O (API 26), so older devices skip this
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.createNotificationChannels(this)
            }
        }
    }

    /**
     * 初始化是否完成。
     */
    fun isInitialized(): Boolean = mInitializer.isReady()

    /**
     * 启动后台初始化：在新线程中由 Initializer 完成初始化。
     */
    fun startBackgroundInit() {
        // This reset runs on the calling thread before the worker starts; onCreate then continues
        // without waiting for initialize.
        PlayerState.reset()
        object : Thread() {
            override fun run() {
                mInitializer.initialize(mApp)
            }
        }.start()
    }

    companion object {
        lateinit var mApp: PingMeApplication

        val instance: PingMeApplication
            @JvmName("instance") get() = mApp

        val INSTANCE: PingMeApplication
            get() = mApp

        @JvmStatic
        fun getInstance(): PingMeApplication = mApp

        fun app(): PingMeApplication = mApp

        /**
         * This runs once, when the class is initialized, which is before any instance's onCreate.
         */
        init {
            DccApplication.initDcc()
        }
    }
}
