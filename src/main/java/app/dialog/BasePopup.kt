/*
 * Builds the view tree for an action popup from a fixed frame layout plus a content layout that a
 * subclass supplies through getLayoutId. show() reads the overridable hooks once. It inflates the
 * vertical or horizontal frame, places the content according to those hooks, and stores the result
 * in contentView. The popup window is handed in through setPopupLayout, and it must be set before
 * show() for a dismiss listener to be attached.
 */
package app.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.widget.ActionPopupWindow
import com.mirelor.widget.MyNestedScrollView2

abstract class BasePopup(protected val activity: BaseActivity) {
    /**
     * contentView and view throw until show() has assigned this.
     */
    protected lateinit var contentView: View
        private set
    /**
     * Stays null until setPopupLayout is called. show() only uses it to attach the dismiss
     * listener, so when it is null that step is skipped.
     */
    protected var popupLayout: ActionPopupWindow? = null
        private set

    val decorView: View
        get() = activity.window.decorView

    fun setPopupLayout(popupLayout: ActionPopupWindow) {
        this.popupLayout = popupLayout
    }

    /**
     * Returns null by default, and then show() leaves the window's dismiss listener untouched.
     */
    protected open fun getDismissListener(): PopupWindow.OnDismissListener? {
        return null
    }

    abstract fun initViews()

    protected abstract fun getLayoutId(): Int

    open fun getHeaderView(): View? {
        return null
    }

    protected open fun showCornerBar(): Boolean {
        return true
    }

    protected open fun isFullScreen(): Boolean {
        return false
    }

    /**
     * When false, the vertical frame hides its scroll view and adds the content straight into
     * contentList, and isFullScreen() is not consulted.
     */
    protected open fun hasScrollView(): Boolean {
        return true
    }

    protected open fun shouldInterceptTouch(): Boolean {
        return true
    }

    open val orientation: ActionPopupWindow.PopupDirection
        get() = ActionPopupWindow.PopupDirection.Vertical

    /**
     * Each call inflates a fresh frame and replaces contentView. In the vertical frame with
     * hasScrollView true, isFullScreen stretches contentHolder and contentList to MATCH_PARENT
     * (-1) and puts the content in contentList. Otherwise the content goes into the scroll view
     * with WRAP_CONTENT (-2) height.
     */
    fun show() {
        if (orientation === ActionPopupWindow.PopupDirection.Vertical) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_vertical_frame, null)
            if (showCornerBar()) {
                contentView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.VISIBLE
            } else {
                contentView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.GONE
            }
            // Index 0 keeps the header above any content that is added to contentList afterwards.
            getHeaderView()?.let {
                contentView.findViewById<LinearLayout>(R.id.contentList)
                    .addView(it, 0, LinearLayout.LayoutParams(-1, -2))
            }
            if (hasScrollView()) {
                if (isFullScreen()) {
                    contentView
                        .findViewById<FrameLayout>(R.id.contentHolder)
                        .layoutParams = LinearLayout.LayoutParams(-1, -1)
                    contentView.findViewById<LinearLayout>(R.id.contentList)
                        .layoutParams = FrameLayout.LayoutParams(-1, -1)
                    contentView.findViewById<LinearLayout>(R.id.contentList)
                        .addView(inflateContent(), LinearLayout.LayoutParams(-1, -1))
                } else {
                    contentView.findViewById<MyNestedScrollView2>(R.id.scrollView)
                        .addView(inflateContent(), FrameLayout.LayoutParams(-1, -2))
                }
            } else {
                contentView.findViewById<MyNestedScrollView2>(R.id.scrollView)
                    .visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.contentList)
                    .addView(inflateContent(), LinearLayout.LayoutParams(-1, -2))
            }
        } else {
            // The horizontal frame ignores getHeaderView, hasScrollView and isFullScreen, and the
            // content always goes into its scroll view.
            contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_horizontal_frame, null)
            if (showCornerBar()) {
                contentView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.VISIBLE
            } else {
                contentView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.GONE
            }
            contentView.findViewById<MyNestedScrollView2>(R.id.scrollView)
                .addView(inflateContent(), FrameLayout.LayoutParams(-1, -2))
        }
        // Applied in both orientations, including when the scroll view was hidden above.
        contentView.findViewById<MyNestedScrollView2>(R.id.scrollView)
            .setInterceptTouchEvent(shouldInterceptTouch())
        // getDismissListener is called twice, once to test and once to attach, so an override
        // should return the same listener on each call.
        if (getDismissListener() != null) {
            popupLayout?.setOnDismissListener(getDismissListener())
        }
    }

    /**
     * Inflated with no parent, so the layout params passed to addView at each call site decide its
     * size.
     */
    private fun inflateContent(): View {
        return LayoutInflater.from(activity).inflate(getLayoutId(), null)
    }

    val view: View
        get() = contentView
}
