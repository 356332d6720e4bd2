/*
 * Shows a web page in a WebView, taking the URL, title, origin label and loading mode from the
 * launch extras. initViews relies on the lateinit fields set in onBundleReady. It configures the
 * WebView, ties page loading to a loading dialog, hands certain URL schemes to other apps and
 * sends downloads to an external viewer. The page is loaded only when the network is connected;
 * otherwise a dialog leads back out. The back key walks the WebView history before leaving the
 * screen, and the companion builds the extras and starts the screen for a result.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NetworkUtils
import com.mirelor.widget.LoadingProgressDialog
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import com.mirelor.utils.FormatUtils as StringUtils
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    override fun onBundleReady(bundle: Bundle) {
        super.onBundleReady(bundle)
        // Each of the three strings is asserted non-null, so a missing key throws. The loading
        // flag instead defaults to true when absent.
        url = bundle.getString("-URL-")!!
        title = bundle.getString("-TITLE-")!!
        from = bundle.getString("-FROM-")!!
        hideLoading = bundle.getBoolean("-HIDE_LOADING-", true)
    }

    override fun requiresBundle(): Boolean = true

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the page has history, back steps within it. The cache is switched off first so the
        // earlier page is fetched again rather than served from cache.
        if (keyCode == KeyEvent.KEYCODE_BACK && info.canGoBack()) {
            info.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            info.goBack()
            return true
        } //回退键
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId() = R.layout.activity_web_view

    lateinit var url: String
    lateinit var title: String
    lateinit var from: String
    // When true, the dialog is dismissed once load progress passes 80 and errors from the newer
    // error callback are not shown. When false, the dialog is dismissed in onPageFinished and
    // main-frame errors are shown.
    var hideLoading = false
        private set
    // Cleared after a URL was handed to another app, so the following download is not opened in the browser
    var allowExternalOpen = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        super.initViews()
        getTitleBar()?.text = from
        title_text.visibility = View.VISIBLE
        title_text.text = title
        // With no origin label the right menu is hidden; otherwise it stays visible with its text
        // cleared.
        if (StringUtils.isEmpty(from)) {
            menu_right.visibility = View.GONE
        } else {
            menu_right.text = ""
        }
        // Images load automatically only from KitKat on.
        info.settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        info.settings.javaScriptEnabled = true
        info.settings.defaultTextEncodingName = "utf-8"
        info.settings.domStorageEnabled = true
        info.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        info.webViewClient = object : android.webkit.WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!hideLoading) {
                    LoadingProgressDialog.dismissLoading(this@WebViewActivity)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LoadingProgressDialog.showLoading(this@WebViewActivity)
            }

            // An error dialog appears only when there is no history to fall back on. Its OK button
            // dismisses the dialog and leaves the screen.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                LogUtils.k("WebResourceError" + " code: " + errorCode + "  canGo: " + (info.canGoBack()))
                if (info.canGoBack()) {
                    return
                }
                AlertDialogBuilder(this@WebViewActivity)
                        .setIcon(2131558633)
                        .setMessageRes(R.string.net_error)
                        .setOkButton { di, _ ->
                            di.dismiss()
                            this@WebViewActivity.onBackPressed()
                        }
                        .create().show()
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // The legacy handler gets this error only for the page itself, and only when
                // hideLoading is false; failed sub-resources such as images are ignored.
                if (!hideLoading && request?.isForMainFrame == true) {
                    // Forwarding to the legacy overload makes both error paths share one dialog.
                    onReceivedError(view, error?.errorCode!!, error.description.toString(), request.url.toString())
                }
            }

            // Returning true stops the WebView from loading the URL itself; false lets it load
            // normally.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                LogUtils.t("WebViewClient shouldOverrideUrlLoading url:$url")
                // These schemes are matched as prefixes, while the market scheme is matched
                // anywhere in the URL.
                if (url.startsWith("alipays://platformapi")
                        || url.startsWith("upwrp://uppayservice")
                        || url.startsWith("monaco://")
                        || url.contains("market://")) {
                    try {
                        // If opening the app throws, the flag is not cleared, but the URL is still
                        // consumed.
                        AppUtils.openApp(this@WebViewActivity, url)
                        allowExternalOpen = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
                return false
            }
        }
        info.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (hideLoading && newProgress > 80) {
                    LoadingProgressDialog.dismissLoading(this@WebViewActivity)
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The page's own title is used only when no title was passed in the extras.
                if (TextUtils.isEmpty(title_text.text))
                    title_text.text = title
            }
        }
        info.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            LogUtils.t("setDownloadListener $url")
            // The flag is restored after every download, so only the single download that follows
            // an app hand-off is skipped.
            if (allowExternalOpen) {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = Uri.parse(url)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = uri
                startActivity(intent)
            }
            allowExternalOpen = true
        }
        LogUtils.t("load url: $url")
        if (NetworkUtils.isConnected()) {
            info.loadUrl(url)
        } else {
            AlertDialogBuilder(this)
                .setIcon(2131558633)
                .setMessageRes(R.string.err_tip_network)
                .setOkButton { di, _ ->
                    di.dismiss()
                    this@WebViewActivity.onBackPressed()
                }
                .create().show()
        }
    }

    companion object {
        /**
         * Returns the companion object itself.
         */
        val launcher get() = this

        /**
         * No loading flag is stored here, so screens built with these arguments read it as true.
         */
        fun createArguments(url: String, title: String, from: String): Bundle {
            val bundle = Bundle()
            bundle.putString("-URL-", url)
            bundle.putString("-TITLE-", title)
            bundle.putString("-FROM-", from)
            return bundle
        }

        fun createArgumentsWithLoading(url: String, title: String, from: String, hideLoading: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString("-URL-", url)
            bundle.putString("-TITLE-", title)
            bundle.putString("-FROM-", from)
            bundle.putBoolean("-HIDE_LOADING-", hideLoading)
            return bundle
        }

        fun start(activity: Activity, url: String, title: String, from: String) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(createArguments(url, title, from))
            // Started for a result with the same request code used by RecordListActivity.start.
            activity.startActivityForResult(intent, 254)
        }

        /**
         * Same as start, but the loading flag is set explicitly instead of defaulting to true.
         */
        fun startWithLoading(activity: Activity, url: String, title: String, from: String, hideLoading: Boolean) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(createArgumentsWithLoading(url, title, from, hideLoading))
            activity.startActivityForResult(intent, 254)
        }
    }
}
