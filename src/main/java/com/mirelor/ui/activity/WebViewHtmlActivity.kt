/*
 * Renders an HTML string from the bundle in a WebView, and uses the bundle's from value as the
 * title bar text and to decide whether the right menu is shown. The WebView gets JavaScript, DOM
 * storage, UTF-8 text and a single-column layout. Its client hands a few app URL schemes to other
 * apps and, when an error hits a page with no history, shows a dialog that leads back out. A
 * download listener opens download URLs in a browser and then reloads the original HTML. The
 * browserEnable flag links the two: after a URL has been handed to another app, the next download
 * is not sent to the browser.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.dialog.MessageDialogBuilder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyTextView

class WebViewHtmlActivity : BaseActivity() {
    private var html: String = ""
    private var from: String = ""

    //记录是否需要跳转到浏览器
    var browserEnable = true

    companion object {
    }

    override fun onBundleReady(bundle: Bundle) {
        super.onBundleReady(bundle)
        // Both values fall back to an empty string when the key is missing.
        html = bundle.getString("_HTML_", "")
        from = bundle.getString("-FROM-", "")
    }

    override fun requiresBundle() = true
    override fun getLayoutId() = R.layout.activity_simple_webview_html


    override fun initViews() {
        super.initViews()
        getTitleBar()?.text = from
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.title_text).text = ""


        // An empty from hides menu_right. Otherwise the menu stays visible with its text cleared.
        if (StringUtils.isEmpty(from)) {
            findViewById<MyTextView>(R.id.menu_right).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.menu_right).text = ""
        }

        // Images load automatically only on API 19 and above; on older devices this is false.
        findViewById<WebView>(R.id.info).settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        findViewById<WebView>(R.id.info).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.info).settings.defaultTextEncodingName = "utf-8"
        findViewById<WebView>(R.id.info).settings.domStorageEnabled = true

        findViewById<WebView>(R.id.info).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        findViewById<WebView>(R.id.info).webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)


                LogUtils.e("WebResourceError code: " + errorCode + "  canGo: " + findViewById<WebView>(R.id.info).canGoBack())
                // With no back history, for example when the first page load fails, the user is
                // offered OK, which dismisses the dialog and leaves through onBackPressed. Errors
                // hit after navigating are only logged.
                if (!findViewById<WebView>(R.id.info).canGoBack()) {
                    val dialog = MessageDialogBuilder(this@WebViewHtmlActivity)
                            .setMessageRes(R.string.network_error_try_again)
                            .setOkButton { dialog, which ->
                                dialog.dismiss()
                                onBackPressed()
                            }.create()

                    dialog.show()
                }


            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                LogUtils.d("WebViewClient shouldOverrideUrlLoading url:" + url)
                if (url.contains("alipays://platformapi") //支付宝
                        || url.contains("upwrp://uppayservice") //银联
                        || url.contains("monaco://") //monaco
                        || url.startsWith("market://")) { //market

                    try {
                        AppUtils.openUrl(this@WebViewHtmlActivity, url)
                        // Reached only if openUrl returned without throwing, so a failed hand-off
                        // leaves the next download free to open in the browser.
                        browserEnable = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return true
                } else {
                    return false
                }
            }
        }

        findViewById<WebView>(R.id.info).setDownloadListener { url, _, _, _, _ ->
            LogUtils.d("setDownloadListener $url")
            // The URL opens with ACTION_VIEW in the BROWSABLE category only when no URL has just
            // been handed to another app.
            if (browserEnable) {
                val intent = Intent(Intent.ACTION_VIEW)
                val contentUrl = Uri.parse(url)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = contentUrl
                startActivity(intent)
            }

            // The flag is reset whether or not the browser opened, and the page reloads the
            // original HTML. For example, an alipays hand-off sets the flag to false, the next
            // download is skipped, and the flag becomes true again.
            browserEnable = true
            findViewById<WebView>(R.id.info).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

        }

        // A null base URL makes the WebView use about:blank as the page origin.
        findViewById<WebView>(R.id.info).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

    }

}
