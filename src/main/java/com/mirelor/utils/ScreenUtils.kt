/*
 * Groups static helpers for screen metrics and display adjustments. These cover the status bar
 * height (from the framework dimen resource, with a reflection fallback), the real screen size,
 * the navigation bar's height and presence, and text bounds. There is also a frame-driven loop
 * that shrinks a TextView's font until the text fits. Resource lookups go through ResourceHelper,
 * and the banner check reads the cached handshake from the application. The remaining members
 * return fixed drawable and layout resource ids.
 */
package com.mirelor.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.Choreographer
import android.view.Display
import android.view.WindowManager
import android.widget.TextView
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import logging.Logger
import java.lang.reflect.Field

class ScreenUtils {
    companion object {
        /** True while the list shows the banner ad row: a banner picture is configured and the user is not a member. */
        fun isBannerEnabled(): Boolean {
            val config = PingMeApplication.mApp.cacheDaoManager.handShaking
            return config.bannerAdsPictureUrl.isNotEmpty() && !config.isMembership
        }

        @SuppressLint("PrivateApi")
        fun getStatusBarHeightFallback(): Int {
            return try {
                try {
                    val c: Class<*> = Class.forName("com.android.internal.R\$dimen")
                    val obj: Any = c.newInstance()
                    val field: Field = c.getField("status_bar_height")
                    // The field holds a resource id, which is turned back into an Int through its
                    // string form.
                    val x: String = field.get(obj).toString()
                    val sbar = x.toInt()
                    ResourceHelper.getDimensionPixelSize2(sbar)
                } catch (e1: Exception) {
                    Logger.e(e1)
                    0
                }
            } catch (e: Throwable) {
                0
            }
        }

        /**
         * Returns the pixel size of the framework status_bar_height dimen, or 0 when the resource
         * is absent. The reflection fallback runs only when the resource exists but resolves to 0.
         */
        fun getStatusBarHeight(): Int {
            val resourceId: Int = ResourceHelper.getResources3().getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                ResourceHelper.getDimensionPixelSize2(resourceId).let {
                    if (it == 0) {
                        getStatusBarHeightFallback()
                    } else {
                        it
                    }
                }
            } else {
                0
            }
        }

        /**
         * Writes the bounds of the whole string into result, which the caller supplies and may
         * reuse.
         */
        fun measureTextBounds(text: String, paint: Paint, result: Rect) {
            paint.getTextBounds(text, 0, text.length, result)
        }
        fun getTextBounds(text: String, paint: Paint, result: Rect) = measureTextBounds(text, paint, result)

        /**
         * Returns [width, height] in pixels. On API 19 and above, getRealSize includes system
         * decorations such as the navigation bar; older releases use getSize, which leaves them
         * out.
         */
        fun getScreenSize(): IntArray {
            val screenSize = IntArray(2)
            val wm: WindowManager = PingMeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display: Display = wm.defaultDisplay
            val p = Point()
            if (Build.VERSION.SDK_INT >= 19 /* Build.VERSION_CODES.KITKAT */) {
                display.getRealSize(p)
            } else {
                display.getSize(p)
            }
            val deviceHeight: Int = p.y
            screenSize[0] = p.x
            screenSize[1] = deviceHeight
            return screenSize
        }

        /**
         * Pixel height of the framework navigation_bar_height dimen, whether or not a bar is
         * actually shown; hasSoftNavigationBar checks whether one is present.
         */
        fun getNavigationBarHeight(): Int {
            val resourceId: Int = ResourceHelper.getResources3().getIdentifier("navigation_bar_height", "dimen", "android")
            return ResourceHelper.getResources3().getDimensionPixelSize(resourceId)
        }

        fun getNavBarDrawableRes(): Int {
            return R.drawable.nav_layer
        }

        // Drawables the list rows and notifications pick
        fun getCheckIcon(): Int = R.drawable.ic_check_on
        fun getStateDrawable(): Int = R.drawable.ic_user_check
        fun getBackgroundRes(): Int = R.drawable.bg_plan_item_selected
        fun getDefaultAvatarRes(): Int = R.drawable.ic_contact_default
        fun getTagIconRes(): Int = R.drawable.ping_me_contact_star_select
        fun getNotificationIconRes(): Int = R.drawable.ic_launcher

        fun getNavBarLayoutRes(): Int {
            return R.layout.layout_navigation_bar
        }

        /**
         * Starts from the framework config_showNavigationBar bool, or false if that resource is
         * missing. The qemu.hw.mainkeys system property then overrides it: "1" means hardware keys
         * and no bar, "0" forces a bar, and any other value keeps the resource result. Reflection
         * failures are swallowed and leave the resource result in place.
         */
        fun hasSoftNavigationBar(): Boolean {
            val navBarOverride = "qemu.hw.mainkeys"
            val id: Int = ResourceHelper.getResources3().getIdentifier("config_showNavigationBar", "bool", "android")
            var hasNavBar = false
            if (id > 0) {
                hasNavBar = ResourceHelper.getResources3().getBoolean(id)
            }
            // The system property, when set, overrides the resource value
            try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val m = systemPropertiesClass.getMethod("get", String::class.java)
                val navBarOverrideValue: String? = m.invoke(systemPropertiesClass, navBarOverride) as String?
                hasNavBar = if ("1" == navBarOverrideValue) {
                    false
                } else if ("0" == navBarOverrideValue) {
                    true
                } else {
                    hasNavBar
                }
            } catch (e: Exception) {
                /* EMPTY */
            }
            return hasNavBar
        }

        // Shrinks the text step by step on later frames until it fits in maxSize lines
        private fun autoShrinkText(textView: TextView, maxSize: Int, repeatCount: Int) {
            // Only the retries that wait for layout raise repeatCount; shrink steps keep it, so
            // the cap of 20 limits the waiting, not the number of reductions.
            if (repeatCount > 20) return
            if (textView.measuredWidth == 0 || textView.lineCount == 0) {
                Choreographer.getInstance().postFrameCallbackDelayed({
                    autoShrinkText(textView, maxSize, repeatCount + 1)
                }, 10)
            }
            // Shrinks only when the rendered lines exceed maxSize while the text's own
            // newline-separated lines fit, so the excess comes from wrapping. For example, a
            // one-line string that wraps to 2 lines with maxSize 1 loses 0.5px per frame until it
            // fits on one line.
            if (textView.lineCount > maxSize && textView.text.lines().size <= maxSize) {
                // textSize is already in pixels, so the reduced size is set with COMPLEX_UNIT_PX
                // to avoid scaling it again.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize - 0.5f)
                Choreographer.getInstance().postFrameCallbackDelayed({
                    autoShrinkText(textView, maxSize, repeatCount)
                }, 10)
            }
        }

        /**
         * Fits the text onto a single line.
         */
        fun autoShrink(textView: TextView) {
            autoShrinkWithMax(textView, 1)
        }

        fun autoShrinkWithMax(textView: TextView, maxLines: Int) {
            autoShrinkText(textView, maxLines, 0)
        }
    }
}
