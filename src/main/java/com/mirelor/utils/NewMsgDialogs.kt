/*
 * Collects stateless helpers for account status, server messages and the privacy notice. It
 * fetches the profile and hands it to a callback, and it configures a WebView whose client
 * switches a BaseView's loading indicator. It also turns an integer profile-check result plus a
 * forced flag into an immediate callback, a navigation or a MessageDialogBuilder dialog.
 * showNewMsgDialog routes the OK tap by the exception's link and linkType, and
 * buildPrivacyTipSpannable styles a formatted string whose tail opens the privacy page through
 * PrivacyLinkSpan. The object keeps no state of its own; shared data is read from the
 * application's cache manager.
 */
package com.mirelor.utils

import com.mirelor.utils.FormatUtils as StringUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.ProfileVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.InviteFriendActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.UpdateYourProfileActivity
import com.mirelor.ui.activity.WebViewActivity
import app.exception.NewMessageException as ApiException2
import recyclerbase.BaseView

object NewMsgDialogs {
    /**
     * Subscribes to the domain's getProfile call under the key "getProfile" through
     * subscribeWithRetain, passing true through unchanged. onLoadingFinished runs before the
     * request. On both the success path and the error path, showLoading3 runs before the profile
     * goes to method or the throwable goes to onError.
     */
    fun loadProfile(baseActivity: BaseActivity, mView: BaseView, method: (ProfileVO) -> Unit) {
        mView.onLoadingFinished()
        baseActivity.subscribeWithRetain("getProfile", PingMeApplication.getInstance().domain.getProfile(), { baseViewResponse ->
            mView.showLoading3()
            method(baseViewResponse)
        }, { throwable ->
            mView.showLoading3()
            mView.onError(throwable)
        }, true)
    }
    fun getWebLayoutId(): Int {
        return R.layout.layout_page_webview
    }
    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    fun setupWebView(webView: WebView, baseView: BaseView) {
        webView.apply {
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // Images load automatically only on KitKat and above; on older releases this flag is
            // set to false.
            settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            settings.javaScriptEnabled = true
            settings.defaultTextEncodingName = "utf-8"
            settings.domStorageEnabled = true
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        webView.webViewClient = PageLoadClient(baseView)
        webView.clearHistory()
    }
    /**
     * Relays WebView page events to a BaseView: hideLoading when a page starts and showLoading3
     * when it finishes, each after the default WebViewClient handling.
     */
    class PageLoadClient(private val baseView: BaseView) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            baseView.showLoading3()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            baseView.hideLoading()
        }

    }

    /**
     * Decides what happens when a profile-gated action is attempted. Branches are tested in order
     * and the first match wins. Not forced with result -1 or 2 runs method directly. Forced with
     * any result other than 2 shows the not-registered dialog, which leads to RegisterActivity.
     * Otherwise, 0 offers UpdateYourProfileActivity, 1 shows the blocked notice and 100 shows the
     * deletion notice with a profile link. Anything left over (forced with 2, or unforced with
     * another value) opens RegisterActivity when forced and runs method otherwise.
     */
    fun showProfileCheckDialog(result: Int, forced: Boolean, baseActivity: BaseActivity, method: () -> Unit) {
        val layoutId = getDialogLayoutId()
        // For example, result 0 with forced false fails the first two tests and reaches the
        // profile-completion dialog, while result 0 with forced true is caught by the second test
        // and shows the registration dialog instead.
        if (!forced && (result == -1 || result == 2)) {
            method()
        } else if (forced && result != 2) {
            // The message template gets the app name as its only format argument.
            val message = String.format(ResourceHelper.getString2(R.string.you_have_not_yet_register), ResourceHelper.getString2(R.string.app_name))
            AlertDialogBuilder(baseActivity)
                    .setLayout(layoutId)
                    .setTitle(ResourceHelper.getString2(R.string.attention))
                    .setMessage(message)
                    .setNegativeButton(R.string.go_back) { di: DialogInterface, _: Int ->
                        di.dismiss()
                    }.setPositiveButton(R.string.go) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        RegisterActivity.start(baseActivity, ResourceHelper.getString2(R.string.ip_dialog_sign_in))
                    }.create().show()
        } else if (result == 0) {
            val message = String.format(ResourceHelper.getString2(R.string.you_have_not_yet_register), ResourceHelper.getString2(R.string.app_name))
            AlertDialogBuilder(baseActivity)
                    .setLayout(layoutId)
                    .setTitle(ResourceHelper.getString2(R.string.attention))
                    .setMessage(message)
                    .setNegativeButton(R.string.go_back) { di: DialogInterface, _: Int ->
                        di.dismiss()
                    }
                    .setPositiveButton(R.string.go) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        UpdateYourProfileActivity.start(baseActivity);
                    }.create().show()
        } else if (result == 1) {
            // Blocked account: the only button just dismisses, so method is never called on this
            // path.
            AlertDialogBuilder(baseActivity)
                    .setLayout(getAlertLayoutId())
                    .setTitle(ResourceHelper.getString2(2131690120)).setMessage(ResourceHelper.getString2(R.string.your_account_is_blocked)).setPositiveButton(R.string.gs_dialog_ok2) { di: DialogInterface, _: Int -> di.dismiss() }
                    .create().show()
        } else if (result == 100) {
            // Deletion notice: the positive button sends the user to UpdateYourProfileActivity,
            // and go back only dismisses.
            AlertDialogBuilder(baseActivity)
                    .setLayout(getAlertLayoutId())
                    .setTitle(ResourceHelper.getString2(R.string.prompt)).setMessage(ResourceHelper.getString2(R.string.your_account_del_success))
                    .setNegativeButton(R.string.go_back) { di: DialogInterface, _: Int -> di.dismiss() }
                    .setPositiveButton(R.string.go) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        UpdateYourProfileActivity.start(baseActivity);
                    }.create().show()
        } else {
            if (forced) {
                RegisterActivity.start(baseActivity, ResourceHelper.getString2(R.string.ip_dialog_sign_in))
            } else {
                method()
            }
        }
    }

    /**
     * Uses the same branch order as showProfileCheckDialog but reports the outcome through
     * method's Int. It reports 0 when the action is allowed without a dialog, 1 after choosing to
     * register from the forced dialog, and 3 after the positive button of the profile, blocked or
     * deletion dialog. It reports 2 when forced registration starts directly and 4 when unforced
     * with any other result. The go-back buttons report nothing, so method may never be called.
     */
    fun showProfileCheckDialogWithResult(result: Int, forced: Boolean, baseActivity: BaseActivity, method: (Int) -> Unit) {
        val layoutId = getDialogLayoutId()
        if (!forced && (result == -1 || result == 2)) {
            method(0)
        } else if (forced && result != 2) {
            val message = String.format(ResourceHelper.getString2(R.string.you_have_not_yet_register), ResourceHelper.getString2(R.string.app_name))
            AlertDialogBuilder(baseActivity)
                    .setLayout(layoutId)
                    .setTitle(ResourceHelper.getString2(R.string.attention))
                    .setMessage(message)
                    .setNegativeButton(R.string.go_back) { di: DialogInterface, _: Int ->
                        di.dismiss()
                    }.setPositiveButton(R.string.go) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        RegisterActivity.start(baseActivity, ResourceHelper.getString2(R.string.ip_dialog_sign_in))
                        method(1)
                    }.create().show()
        } else if (result == 0) {
            val message = String.format(ResourceHelper.getString2(R.string.you_have_not_yet_register), ResourceHelper.getString2(R.string.app_name))
            AlertDialogBuilder(baseActivity)
                    .setLayout(layoutId)
                    .setTitle(ResourceHelper.getString2(R.string.attention))
                    .setMessage(message)
                    .setNegativeButton(R.string.go_back) { di: DialogInterface, _: Int ->
                        di.dismiss()
                    }
                    .setPositiveButton(R.string.go) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        UpdateYourProfileActivity.start(baseActivity);
                        method(3)
                    }.create().show()
        } else if (result == 1) {
            AlertDialogBuilder(baseActivity)
                    .setLayout(getAlertLayoutId())
                    .setTitle(ResourceHelper.getString2(2131690120)).setMessage(ResourceHelper.getString2(R.string.your_account_is_blocked)).setPositiveButton(R.string.gs_dialog_ok2) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        method(3)
                    }
                    .create().show()
        } else if (result == 100) {
            AlertDialogBuilder(baseActivity)
                    .setLayout(getAlertLayoutId())
                    .setTitle(ResourceHelper.getString2(R.string.prompt)).setMessage(ResourceHelper.getString2(R.string.your_account_del_success))
                    .setNegativeButton(R.string.go_back) { di: DialogInterface, _: Int -> di.dismiss() }
                    .setPositiveButton(R.string.go) { di: DialogInterface, _: Int ->
                        di.dismiss()
                        // Here the callback runs before the activity starts, the reverse of the
                        // profile-completion branch above.
                        method(3)
                        UpdateYourProfileActivity.start(baseActivity);
                    }.create().show()
        } else {
            if (forced) {
                method(2)
                RegisterActivity.start(baseActivity, ResourceHelper.getString2(R.string.ip_dialog_sign_in))
            } else {
                method(4)
            }
        }
    }

    /**
     * Shows the exception's message with one OK button. The tap handler acts only when link is not
     * blank and then always dismisses. linkType 0 treats link as an in-app page key, 1 as a URI
     * opened through a system chooser and 2 as a URL for WebViewActivity; any other linkType only
     * dismisses.
     */
    fun showNewMsgDialog(mActivity: BaseActivity, newMsgException: ApiException2) {
        MessageDialogBuilder(mActivity)
                .setMessage(newMsgException.message)
                .setOkButton { dialog: DialogInterface, _: Int ->
                    if (!StringUtils.isBlank(newMsgException.link)) {
                        if (newMsgException.linkType == 0) {
                            // Page keys other than the four listed fall into the empty else, so
                            // the tap only dismisses.
                            when (newMsgException.link) {
                                "smsPage" -> CheckHistoryListActivity.launch(mActivity, CheckHistoryListActivity.Type.Sms)
                                "mePage" -> {
                                    // MainActivity receives a bundle with the boolean "mePage" set
                                    // to true.
                                    val bundle = Bundle()
                                    bundle.putBoolean("mePage", true)
                                    MainActivity.start(mActivity, bundle)
                                }
                                "invitePage" -> InviteFriendActivity.start(mActivity)
                                "rechargePage" -> RechargeActivity.start(mActivity, ResourceHelper.getString2(R.string.ip_dialog_sign_in))
                                else -> {
                                }
                            }
                        } else if (newMsgException.linkType == 1) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            val uri = Uri.parse(newMsgException.link)
                            intent.data = uri
                            // The chooser starts only when some activity can handle ACTION_VIEW
                            // for the URI, so startActivity does not throw
                            // ActivityNotFoundException for a scheme nothing handles.
                            if (intent.resolveActivity(mActivity.packageManager) != null) {
                                mActivity.startActivity(Intent.createChooser(intent, ""))
                            }
                        } else if (newMsgException.linkType == 2) {
                            WebViewActivity.launcher.start(mActivity, newMsgException.link!!, "", ResourceHelper.getString2(R.string.ip_dialog_sign_in))
                        }
                    }
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    fun getDialogLayoutId(): Int {
        return R.layout.main_dialog
    }

    /** Runs the branch of the app's theme, given in theme order; the app has one theme, the first. */
    fun runByTheme(vararg byTheme: () -> Unit) {
        // Throws NoSuchElementException when called with no arguments, because first() needs at
        // least one element.
        byTheme.first()()
    }

    /**
     * Fills a MessageDialogBuilder with the title, the message and both buttons, then returns it
     * without calling create or show, so the caller builds and displays the dialog. The nullable
     * arguments are handed to the builder as given.
     */
    fun createStyledDialog(context: Context, title: String?, msg: String?, okStrRes: Int?, ok: DialogInterface.OnClickListener?, okClose: Boolean?, closeStrRes: Int?, cancel: DialogInterface.OnClickListener?, cancelClose: Boolean?): MessageDialogBuilder {
        val builder = MessageDialogBuilder(context)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setNegativeButton(okStrRes, ok, okClose)
        builder.setPositiveButton(closeStrRes, cancel, cancelClose)
        return builder
    }

    fun getAlertLayoutId(): Int {
        return R.layout.alert_dialog
    }

    fun buildPrivacyTip(activity: Activity, resId: Int): SpannableString {
        // Looks up the string resource and delegates all formatting and spanning to
        // buildPrivacyTipSpannable.
        return buildPrivacyTipSpannable(activity, ResourceHelper.getString2(resId))

    }

    /**
     * Clickable span that opens the privacy policy in WebViewActivity with loading on. It reads
     * privacylink from the cached handshake at click time and falls back to
     * StringUtils.getPrivacyLink() when that link is blank. updateDrawState keeps the default link
     * styling and then overrides the color with md_blue_500.
     */
    class PrivacyLinkSpan(private val activity: Activity) : ClickableSpan() {
        override fun onClick(widget: View) {
            val privacyLink = PingMeApplication.getInstance().cacheDaoManager.handShaking.privacylink
            if (!StringUtils.isBlank(privacyLink)) {
                WebViewActivity.launcher.startWithLoading(activity, privacyLink, ResourceHelper.getString2(R.string.lg_privacy_policy), ResourceHelper.getString2(R.string.ip_dialog_sign_in), true)
            } else {
                WebViewActivity.launcher.startWithLoading(activity, StringUtils.getPrivacyLink(), ResourceHelper.getString2(R.string.lg_privacy_policy), ResourceHelper.getString2(R.string.ip_dialog_sign_in), true)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ResourceHelper.getColor2(R.color.md_blue_500)
        }

    }

    /**
     * Formats message with the app name as up to three arguments, then spans it in three parts.
     * colorPrivacyTip covers the text from the first newline up to the last occurrence of the app
     * name. Underline and PrivacyLinkSpan cover that occurrence to the end. Example: with app name
     * X and formatted text "Hi X\nRead X terms and X policy", the color covers "\nRead X terms and
     * " and the link covers "X policy". A missing newline gives a start of -1, and then setSpan
     * throws.
     */
    fun buildPrivacyTipSpannable(activity: Activity, message: String): SpannableString {
        val appName = ResourceHelper.getString2(R.string.app_name)
        val formatted = String.format(message, appName, appName, appName)
        val privacyTipSpan = SpannableString(formatted)
        // The text after the last app name occurrence is the clickable privacy link
        privacyTipSpan.setSpan(ForegroundColorSpan(ResourceHelper.getColor2(R.color.colorPrivacyTip)),
                formatted.indexOf("\n"), formatted.lastIndexOf(appName), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        privacyTipSpan.setSpan(UnderlineSpan(),
                formatted.lastIndexOf(appName), formatted.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        privacyTipSpan.setSpan(PrivacyLinkSpan(activity),
                formatted.lastIndexOf(appName), formatted.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return privacyTipSpan
    }

    /**
     * Only method3, the last parameter, is invoked; the other three are accepted and ignored.
     */
    fun invokeThirdCallback(method: () -> Unit, method1: () -> Unit, method2: () -> Unit, method3: () -> Unit) {
        method3()
    }

    /**
     * Scans the cached accounts in order and saves the telCode of the first account whose phone
     * equals phone exactly. The return inside forEach exits syncTelCode itself, so later
     * duplicates are never saved. When nothing matches, nothing is saved.
     */
    fun syncTelCode(phone: String) {
        val accountInfos = PingMeApplication.getInstance().cacheDaoManager.accounts
        accountInfos.forEach { accountInfo: AccountInfo ->
            if (accountInfo.phone == phone) {
                CountryUtils.saveTelCode(accountInfo.telCode)
                return
            }
        }
    }

}
