package com.mirelor.utils

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import app.dao.manager.UserSettingsStore
import app.dialog.HintDialog
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import java.io.File

/**
 * App-wide helpers: links, settings screens, share intents, keyboard, and which activities are
 * alive (kept from the activity lifecycle once the object is first used).
 */
object AppUtils {

    private val app: Application get() = ActivityThread.currentApplication()

    /** Activities created and not yet destroyed, oldest first; the last resumed one is on top. */
    private val activities = mutableListOf<Activity>()
    private var startedCount = 0

    /** The application being followed; a new one (as a test host makes for each test) starts afresh. */
    private var registered: Application? = null

    init {
        init(app)
    }

    /** Starts following the activities; the application calls it at start (first use does too). */
    @JvmStatic fun init(application: Application) {
        if (registered === application) return
        registered = application
        activities.clear()
        startedCount = 0
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity)
            override fun onActivityStarted(activity: Activity) { track(activity); startedCount++ }
            override fun onActivityResumed(activity: Activity) { activities.remove(activity); activities.add(activity) }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) { if (startedCount > 0) startedCount-- }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
        })
    }

    private fun track(activity: Activity) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    @JvmStatic fun showToast(resId: Int) = Toast.makeText(app, resId, Toast.LENGTH_SHORT).show()

    @JvmStatic fun getAppName(): String = app.applicationInfo.loadLabel(app.packageManager).toString()
    @JvmStatic fun getAppNameText(): String = getAppName()
    @JvmStatic fun getAppIcon(): Int = app.applicationInfo.icon.takeIf { it != 0 } ?: R.drawable.ic_launcher

    // Activities
    @JvmStatic fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
    @JvmStatic fun isAlive(activity: Activity?): Boolean = isActivityAlive(activity)

    /** True when the top (last resumed, still alive) activity's simple class name is [name]. */
    @JvmStatic fun isTopActivity(name: String): Boolean = activities.lastOrNull()?.javaClass?.simpleName == name
    @JvmStatic fun isActivityOnTop(name: String): Boolean = isTopActivity(name)
    @JvmStatic fun isActivityInStack(cls: Class<*>): Boolean = activities.any { cls.isInstance(it) && isActivityAlive(it) }
    @JvmStatic fun isActivityRunning(cls: Class<*>): Boolean = isActivityInStack(cls)
    @JvmStatic fun isAppForeground(): Boolean = startedCount > 0
    @JvmStatic fun isAppInBackground(): Boolean = !isAppForeground()
    @JvmStatic fun refreshActivity(activity: Activity) = activity.recreate()
    @JvmStatic fun proceed(activity: Activity) = activity.finish()

    @JvmStatic fun hideKeyboard(activity: Activity) {
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    /** Custom window transitions only when the system's transition animations are on. */
    @JvmStatic fun isCustomAnimationEnabled(): Boolean =
        Settings.Global.getFloat(app.contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f) > 0f
    @JvmStatic fun supportsCircularReveal(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    // Links and other apps
    @JvmStatic fun openLink(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    @JvmStatic fun openUrl(context: Context, url: String?) = openLink(context, url)
    @JvmStatic fun openBrowser(context: Context, url: String?) = openLink(context, url)
    @JvmStatic fun openApp(context: Context, url: String?) = openLink(context, url)
    @JvmStatic fun openMedia(context: Context, url: String?) = openLink(context, url)

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logging.Logger.e(e)
        }
    }

    @JvmStatic fun openAppSettings(activity: Context) =
        start(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null)))

    /** Opens the settings of one notification channel (from API 26; before, the app's settings). */
    @JvmStatic fun openChannelSettings(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return openAppSettings(context)
        start(context, Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
            .putExtra(Settings.EXTRA_CHANNEL_ID, channelId))
    }
    @JvmStatic fun openNotificationSettings(context: Context, channelId: String) = openChannelSettings(context, channelId)
    @JvmStatic fun trackEvent(context: Context, channelId: String) = openChannelSettings(context, channelId)

    @JvmStatic fun isAppInstalled(pkg: String): Boolean = try {
        app.packageManager.getPackageInfo(pkg, 0); true
    } catch (e: Exception) { false }

    /** The feedback mail (the account tab's "Report"): to the service address the handshake names. */
    @JvmStatic fun launchIntent(): Intent = Intent(Intent.ACTION_SENDTO,
        Uri.parse("mailto:" + PingMeApplication.getInstance().cacheDaoManager.handShaking.csemail))
        .putExtra(Intent.EXTRA_SUBJECT, getAppName() + " feedback")

    @JvmStatic fun isIntentResolvable(intent: Intent?): Boolean = intent?.resolveActivity(app.packageManager) != null
    @JvmStatic fun canResolve(intent: Intent?): Boolean = isIntentResolvable(intent)

    // Sharing
    /** A plain-text share of the app: its name and its store page. */
    @JvmStatic fun createShareIntent(): Intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, getAppName() + " https://play.google.com/store/apps/details?id=" + app.packageName)
    @JvmStatic fun shareIntent(): Intent = createShareIntent()

    @JvmStatic fun createShareIntent(type: String, file: File, text: String?): Intent = Intent(Intent.ACTION_SEND).setType(type)
        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, app.packageName + ".files", file))
        .putExtra(Intent.EXTRA_TEXT, text)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    @JvmStatic fun buildShareIntent(type: String, file: File, text: String?): Intent = createShareIntent(type, file, text)

    // Store rating prompt
    /** Agreeing to the rating hint opens the app's store page. */
    @JvmStatic fun handleHintAgree(activity: Activity) =
        openLink(activity, "market://details?id=" + activity.packageName)

    /** After a bonus or a long call, the rating hint is offered when one is due. */
    @JvmStatic fun onBonusDialogDismissed(activity: Activity) {
        val hint = UserSettingsStore.getNoticeToGradeHint()
        if (hint.isNotEmpty() && isActivityAlive(activity)) HintDialog(activity, hint).create().show()
    }
    @JvmStatic fun showLongCallPrompt(activity: Activity) = onBonusDialogDismissed(activity)

    /** Keeps the last call's parties, for the screen that a notification opens later. */
    @JvmStatic fun saveCallInfo(callNum: String?, callerName: String?, telCode: String?, destTelCode: String?, destNum: String?) {
        app.getSharedPreferences("_call_info", Context.MODE_PRIVATE).edit()
            .putString("callNum", callNum).putString("callerName", callerName).putString("telCode", telCode)
            .putString("destTelCode", destTelCode).putString("destNum", destNum).apply()
    }

    // Look
    @JvmStatic fun setDefaultAvatar(view: SuperTextView) = view.setDrawable(ScreenUtils.getDefaultAvatarRes())
    @JvmStatic fun applyDefaultAvatar(view: SuperTextView) = setDefaultAvatar(view)
    @JvmStatic fun hideTitle(view: SuperTextView) = setDefaultAvatar(view)
    @JvmStatic fun getDialogStyle(): Int = R.style.DialogStyle_Alert
    @JvmStatic fun getDialogHeader(): Int = R.drawable.ic_launcher_small
    @JvmStatic fun getDialogWidth(): Int = ScreenUtils.getScreenSize()[0] * 4 / 5
    @JvmStatic fun getAccentColor(): Int = ResourceHelper.getColor(R.color.colorPrimary)
}
