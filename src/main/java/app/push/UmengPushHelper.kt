/*
 * Sets up the push SDK from the application's manifest meta-data. preInitUmeng does a preliminary
 * setup with only the app key. initPush sets the push intent service, runs the full setup with the
 * app key and message secret, and then registers the device. Both read their values through
 * PingMeApplication, not through the context they are given. PushRegisterCallback only logs the
 * registration result.
 */
package app.push

import android.content.Context
import android.content.pm.PackageManager
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import com.mirelor.service.UMessageService
import com.mirelor.utils.ResourceHelper
import com.blankj.utilcode.util.LogUtils

/**
 * 友盟推送帮助类，集中处理推送初始化相关逻辑。
 */
object UmengPushHelper {
    /**
     * 初始化友盟推送并完成注册。
     */
    fun initPush(context: Context) {
        val application = PingMeApplication.getInstance()
        val info = application.packageManager.getApplicationInfo(
            application.packageName,
            PackageManager.GET_META_DATA
        )

        // If a key is missing, the value becomes an empty string instead of null.
        val appkey = info.metaData.getString("UM_APP_KEY") ?: ""
        val secret = info.metaData.getString("UM_MESSAGE_SECRET") ?: ""
        LogUtils.t(appkey)

        // The intent service class is set before init and register, so it is in place by the time
        // registration completes.
        PushAgent.getInstance(context).setPushIntentServiceClass(UMessageService::class.java)
        UMConfigure.init(
            context,
            appkey,
            ResourceHelper.getString(R.string.app_name),
            UMConfigure.DEVICE_TYPE_PHONE,
            secret
        )
        // The registration outcome arrives only through PushRegisterCallback; initPush returns
        // without waiting for it.
        PushAgent.getInstance(context).register(PushRegisterCallback())
    }

    /**
     * 预初始化友盟。
     */
    fun preInitUmeng(context: Context) {
        val application = PingMeApplication.getInstance()
        val info = application.packageManager.getApplicationInfo(
            application.packageName,
            PackageManager.GET_META_DATA
        )
        val appkey = info.metaData.getString("UM_APP_KEY") ?: ""
        LogUtils.t(appkey)
        UMConfigure.preInit(
            context,
            appkey,
            ResourceHelper.getStringRes(R.string.app_name)
        )
    }

    /**
     * The internal constructor keeps creation within this module; in this code only initPush
     * creates one.
     */
    class PushRegisterCallback internal constructor() : UPushRegisterCallback {
        override fun onSuccess(deviceToken: String) {
            LogUtils.t("注册成功 deviceToken:$deviceToken")
        }

        override fun onFailure(errCode: String, errDesc: String) {
            LogUtils.t("注册失败 code:$errCode, desc:$errDesc")
        }
    }
}
