package com.mirelor.utils

import android.app.Activity
import android.view.View
import com.mirelor.ui.activity.WebViewActivity

/**
 * Opens the pages that banners and payment methods link to, in the app's web screen; and fills
 * banner views. No ad service is part of this build, so a banner view is left empty and hidden.
 */
object AdBannerLoader {
    @JvmStatic fun launch(activity: Activity, url: String, title: String, from: String) =
        WebViewActivity.start(activity, url, title, from)
    @JvmStatic fun loadBanner(activity: Activity, url: String, title: String, from: String) = launch(activity, url, title, from)
    @JvmStatic fun openUrl(activity: Activity, url: String, title: String, from: String) = launch(activity, url, title, from)

    @JvmStatic fun loadBanner(activity: Activity, banner: View) { banner.visibility = View.GONE }
    @JvmStatic fun setupBanner(activity: Activity, banner: View) = loadBanner(activity, banner)
    @JvmStatic fun load(activity: Activity, banner: View) = loadBanner(activity, banner)
}
