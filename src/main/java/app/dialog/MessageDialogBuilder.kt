/*
 * Gathers a dialog's title, message, buttons, layout, theme and appearance through chained setters
 * that only store values; later calls overwrite earlier ones for the same field. create() turns
 * them into a BottomDialog in one pass and returns it unshown. A blank positive or negative label
 * hides that button, a blank title hides the title view, and an empty message hides the message
 * view. Web addresses in the message become clickable link spans. Each shown button either calls
 * its listener or, when no listener is set, dismisses the dialog.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.CustomLinkMovementMethod
import com.mirelor.widget.SecureWebLinkSpan
import java.util.regex.Pattern

class MessageDialogBuilder(private val context: Context) {
    private var title = ""
    private var message: CharSequence = ""
    /**
     * Defaults to false: the dialog is then not cancelable and close_view is hidden unless
     * setCancelable(true) is called.
     */
    private var cancelable: Boolean = false
    private var positiveText: String = ""
    private var negativeText: String = ""
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var positiveBold: Boolean = false
    private var negativeBold: Boolean = false
    /**
     * 0 means no custom colour, so create() falls back to the bold or default negative colour.
     */
    @ColorInt
    private var negativeColor: Int = 0
    /**
     * -1 means unset; any other value is applied to the title view only, never to the message.
     */
    private var gravity = -1
    private var stacked: Boolean = false
    private var windowType: Int = WindowManager.LayoutParams.TYPE_APPLICATION
    /**
     * Whatever layout is used must contain menu1, menu2, the four button ids, space, titleTv and
     * message, because create() looks these up without null checks; icon, image and close_view are
     * optional.
     */
    private var layoutRes: Int = R.layout.dialog_message
    /**
     * For iconRes, imageRes and backgroundRes, 0 means not set.
     */
    private var iconRes: Int = 0
    private var imageRes: Int = 0
    private var backgroundRes: Int = 0
    /**
     * A pixel width for the window; 0 or less keeps the window matching its parent's width.
     */
    private var width: Int = 0
    /**
     * When set, holds the left, top, right and bottom padding for the whole layout, in that order.
     */
    private var padding: IntArray? = null
    /**
     * When set, holds a width and then a height, applied to both the icon view and the image view.
     */
    private var iconSize: IntArray? = null
    private var buttonMinWidth: Int = 0
    /**
     * When nonzero, this colour wins over the bold colour on the positive button.
     */
    private var accentColor: Int = 0
    private var themeRes: Int = 0

    /**
     * This path only calls the listener with BUTTON_POSITIVE and does not dismiss the dialog
     * itself; onNegativeClick does the same with BUTTON_NEGATIVE.
     */
    private fun onPositiveClick(builder: MessageDialogBuilder, dialog: BottomDialog, view: View) {
        builder.positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
    }

    /**
     * Used when no positive listener is set, so the button still closes the dialog.
     */
    private fun dismissOnPositive(dialog: BottomDialog, view: View) {
        dialog.dismiss()
    }

    private fun onNegativeClick(builder: MessageDialogBuilder, dialog: BottomDialog, view: View) {
        builder.negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
    }

    private fun dismissOnNegative(dialog: BottomDialog, view: View) {
        dialog.dismiss()
    }

    private fun dismissOnCancel(dialog: BottomDialog, view: View) {
        dialog.dismiss()
    }

    @Suppress("unused")
    fun setGravity2(gravity: Int): MessageDialogBuilder {
        this.gravity = gravity
        return this
    }

    fun setCancelable(cancelable: Boolean): MessageDialogBuilder {
        this.cancelable = cancelable
        return this
    }

    fun setStacked(stacked: Boolean): MessageDialogBuilder {
        this.stacked = stacked
        return this
    }

    fun setMessageRes(@StringRes integer: Int?): MessageDialogBuilder {
        // A null id gives an empty message, which create() then hides.
        this.message = if (integer == null) "" else ResourceHelper.getString2(integer)
        return this
    }

    @Suppress("unused")
    fun setNegativeButton(
        @StringRes i: Int,
        onClickListener: DialogInterface.OnClickListener?
    ): MessageDialogBuilder {
        return setNegativeButton(i, onClickListener, false)
    }

    @Suppress("unused")
    fun setCancelButton(onClickListener: DialogInterface.OnClickListener?): MessageDialogBuilder {
        return setNegativeButton(com.mirelor.R.string.cancel, onClickListener)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setNegativeButton(
        @StringRes text: Int?,
        listener: DialogInterface.OnClickListener?,
        bold: Boolean?
    ): MessageDialogBuilder {
        this.negativeText = ResourceHelper.getString2(text)
        this.negativeListener = listener
        this.negativeBold = bold ?: false
        return this
    }

    @Suppress("unused")
    fun setNegativeColor(@ColorInt color: Int): MessageDialogBuilder {
        this.negativeColor = color
        return this
    }

    @Suppress("unused")
    fun setPositiveButton(@StringRes i: Int): MessageDialogBuilder {
        return setPositiveButton(i, null)
    }

    @Suppress("unused")
    fun setPositiveButton(
        @StringRes i: Int,
        onClickListener: DialogInterface.OnClickListener?
    ): MessageDialogBuilder {
        return setPositiveButton(i, onClickListener, false)
    }

    fun setOkButton(onClickListener: DialogInterface.OnClickListener?): MessageDialogBuilder {
        return setPositiveButton(R.string.ok, onClickListener)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setPositiveButton(
        @StringRes text: Int?,
        listener: DialogInterface.OnClickListener?,
        bold: Boolean?
    ): MessageDialogBuilder {
        this.positiveText = ResourceHelper.getString2(text)
        this.positiveListener = listener
        this.positiveBold = bold ?: false
        return this
    }

    @Suppress("unused")
    fun setSpannableMessage(sp: SpannableString): MessageDialogBuilder {
        this.message = sp
        return this
    }

    /**
     * A null message clears any message set earlier, so create() hides the message view.
     */
    fun setMessage(message: String?): MessageDialogBuilder {
        if (message == null) {
            this.message = ""
        } else {
            // Literal "\n\n" sequences in the text become a single line break
            this.message = if (message.contains("\\n\\n")) {
                message.replace("\\n\\n", "\n")
            } else {
                message
            }
        }
        return this
    }

    @Suppress("unused")
    fun setTitle(@StringRes i: Int): MessageDialogBuilder {
        this.title = ResourceHelper.getString2(i)
        return this
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setTitle(s: String?): MessageDialogBuilder {
        this.title = s ?: ""
        return this
    }

    // The names AlertDialogBuilder and CommonDialogBuilder callers use (they build this dialog).
    // Some callers hand setLayout a dialog style (R.style.DialogStyle_Alert): that sets the theme;
    // others an image (mipmap ic_dialog_error): that is the dialog's icon.
    fun setLayout(layoutId: Int) = apply {
        // getResourceTypeName returns the resource's type name, and an id that does not resolve
        // makes it throw Resources.NotFoundException. For example, a mipmap or drawable id falls
        // through to the else branch and becomes the icon.
        when (context.resources.getResourceTypeName(layoutId)) {
            "style" -> themeRes = layoutId
            "layout" -> layoutRes = layoutId
            else -> iconRes = layoutId
        }
    }
    fun setIcon(iconId: Int) = apply { iconRes = iconId }
    fun setImage(imageId: Int) = apply { imageRes = imageId }
    fun setBackground(drawableId: Int) = apply { backgroundRes = drawableId }
    fun setWidth(width: Int) = apply { this.width = width }
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = apply { padding = intArrayOf(left, top, right, bottom) }
    /**
     * For example, setPadding(16, 8) gives left 16, top 8, right 16 and bottom 8.
     */
    fun setPadding(horizontal: Int, vertical: Int) = setPadding(horizontal, vertical, horizontal, vertical)
    fun setContent(message: CharSequence?) = apply { this.message = message ?: "" }
    /** The confirm button, labelled OK unless a label was set. */
    fun setConfirmListener(listener: DialogInterface.OnClickListener?) = apply {
        // Only a blank label is filled in, so a label set earlier with setPositiveButton is kept.
        // A later setPositiveButton replaces both the label and the listener.
        positiveListener = listener
        if (StringUtils.isBlank(positiveText)) positiveText = ResourceHelper.getString2(R.string.ok)
    }
    fun setCancelListener(listener: DialogInterface.OnClickListener?) = apply { negativeListener = listener }
    fun setImageSize(width: Int, height: Int) = apply { iconSize = intArrayOf(width, height) }
    /**
     * Both buttons share one minimum width, the larger of the two arguments: setButtons(80, 120)
     * makes both at least 120 pixels wide.
     */
    fun setButtons(positiveMinWidth: Int, negativeMinWidth: Int) = apply { buttonMinWidth = maxOf(positiveMinWidth, negativeMinWidth) }
    fun setAccentColor(@ColorInt color: Int) = apply { accentColor = color }
    fun setStyle(styleId: Int) = apply { themeRes = styleId }
    /** Callers tag the dialog with their call's notification id; the dialog shows no count. */
    fun setCount(count: Int) = this
    /**
     * The colour resource becomes accentColor, which create() uses for the positive button instead
     * of the bold colour.
     */
    fun setPositiveButton(@StringRes text: Int, listener: DialogInterface.OnClickListener?, @ColorRes color: Int) =
        setPositiveButton(text, listener, false).setAccentColor(ResourceHelper.getColor2(color))

    fun create(): BottomDialog {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        // themeRes is handed to the constructor, so the theme must be set before create() for it
        // to affect this dialog.
        val dialog = BottomDialog(context, themeRes)
        val layout = inflater.inflate(layoutRes, null)
        // Icon, image, background and padding apply where the layout has the views for them.
        if (iconRes != 0) layout.findViewById<ImageView>(R.id.icon)?.apply { setImageResource(iconRes); visibility = View.VISIBLE }
        if (imageRes != 0) layout.findViewById<ImageView>(R.id.image)?.apply { setImageResource(imageRes); visibility = View.VISIBLE }
        // The size is written into the views' existing layout params, so it applies at the next
        // layout pass; a view without params is skipped.
        iconSize?.let { size ->
            for (id in intArrayOf(R.id.icon, R.id.image)) layout.findViewById<ImageView>(id)?.layoutParams?.apply { width = size[0]; height = size[1] }
        }
        if (backgroundRes != 0) layout.setBackgroundResource(backgroundRes)
        // Replaces the layout's own padding on all four sides.
        padding?.let { layout.setPadding(it[0], it[1], it[2], it[3]) }
        dialog.addContentView(
            layout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val negativeButton: TextView
        val positiveButton: TextView
        // The spacer between the buttons; it is hidden together with a missing negative button.
        val lineView = layout.findViewById<View>(R.id.space);
        // Stacked mode shows menu2 with new_cancel_btn and new_confirm_btn; otherwise menu1 is
        // shown with cancel_btn and confirm_btn. Only the visible pair is configured below.
        if (stacked) {
            layout.findViewById<LinearLayout>(R.id.menu1).visibility = View.GONE
            layout.findViewById<LinearLayout>(R.id.menu2).visibility = View.VISIBLE
            negativeButton = layout.findViewById<TextView>(R.id.new_cancel_btn)
            positiveButton = layout.findViewById<TextView>(R.id.new_confirm_btn)
        } else {
            layout.findViewById<LinearLayout>(R.id.menu2).visibility = View.GONE
            layout.findViewById<LinearLayout>(R.id.menu1).visibility = View.VISIBLE
            negativeButton = layout.findViewById<TextView>(R.id.cancel_btn)
            positiveButton = layout.findViewById<TextView>(R.id.confirm_btn)
        }
        // The default colours are set first so that the accent, custom or bold colours below can
        // override them.
        positiveButton.setTextColor(ResourceHelper.getColor2(R.color.colorTextColorMain))
        negativeButton.setTextColor(ResourceHelper.getColor2(R.color.color_dialog_negative_text))
        if (buttonMinWidth != 0) { positiveButton.minWidth = buttonMinWidth; negativeButton.minWidth = buttonMinWidth }
        if (!StringUtils.isBlank(this.positiveText)) {
            positiveButton.text = this.positiveText
            if (this.positiveListener != null) {
                positiveButton.setOnClickListener { view: View -> onPositiveClick(this, dialog, view) }
            } else {
                positiveButton.setOnClickListener { view: View -> dismissOnPositive(dialog, view) }
            }
            // Colour precedence for the positive button is accentColor, then primary when bold,
            // else the main text colour set above.
            if (this.accentColor != 0) {
                positiveButton.setTextColor(this.accentColor)
            } else if (this.positiveBold) {
                positiveButton.setTextColor(ResourceHelper.getColor2(R.color.colorPrimary))
            }
        } else {
            positiveButton.visibility = View.GONE
        }
        if (!StringUtils.isBlank(this.negativeText)) {
            negativeButton.text = this.negativeText
            if (this.negativeListener != null) {
                negativeButton.setOnClickListener { view: View -> onNegativeClick(this, dialog, view) }
            } else {
                negativeButton.setOnClickListener { view: View -> dismissOnNegative(dialog, view) }
            }
            // Colour precedence for the negative button is negativeColor, then primary when bold,
            // else the negative text colour set above.
            if (this.negativeColor != 0) {
                negativeButton.setTextColor(this.negativeColor)
            } else if (this.negativeBold) {
                negativeButton.setTextColor(ResourceHelper.getColor2(R.color.colorPrimary))
            }
        } else {
            // Without a negative label the spacer is hidden too, leaving only the positive button
            // in the row.
            negativeButton.visibility = View.GONE
            lineView.visibility = View.GONE
        }
        if (StringUtils.isBlank(title)) {
            layout.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        } else {
            layout.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            if (gravity != -1) {
                layout.findViewById<TextView>(R.id.titleTv).gravity = gravity
            }
            layout.findViewById<TextView>(R.id.titleTv).text = title
        }
        // Spans go on this copy while the matcher scans message itself. Both hold the same
        // characters, so the match offsets line up.
        val spanableInfo = SpannableString(message)
        val pattern = Pattern.compile(
            "((http|ftp|https)://|www)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?",
            Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(message)
        while (matcher.find()) {
            val temp = matcher.group(0)
            LogUtils.t(temp)
            // startsWith is case-sensitive, so only matches beginning with lowercase http or www
            // get a span; https passes because it starts with http. ftp matches and uppercase
            // schemes are logged but stay plain text.
            if (temp!= null && (temp.startsWith("http") || temp.startsWith("www"))) {
                val start = matcher.start()
                spanableInfo.setSpan(
                    SecureWebLinkSpan(context, temp, ResourceHelper.getColor2(R.color.color_link)),
                    start,
                    start + temp.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // The link movement method is what lets taps reach the link spans; it is set even when the
        // message view ends up hidden.
        layout.findViewById<TextView>(R.id.message).movementMethod =
            CustomLinkMovementMethod.obtain() as CustomLinkMovementMethod
        // The check uses isEmpty rather than isBlank, so a message of only spaces is still shown.
        if (spanableInfo.isEmpty()) {
            layout.findViewById<TextView>(R.id.message).visibility = View.GONE
        } else {
            layout.findViewById<TextView>(R.id.message).visibility = View.VISIBLE
            layout.findViewById<TextView>(R.id.message).text = spanableInfo
            // Stacked dialogs always centre the message. Otherwise the alignment waits for the
            // first layout, when lineCount is known.
            if (stacked) {
                layout.findViewById<TextView>(R.id.message).gravity = Gravity.CENTER_HORIZONTAL
            } else {
                layout.findViewById<TextView>(R.id.message).viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        // Runs once: more than one line aligns to the start and a single line is
                        // centred. The listener then removes itself, so later layouts keep that
                        // choice.
                        override fun onGlobalLayout() {
                            val lineCount = layout.findViewById<TextView>(R.id.message).lineCount
                            if (lineCount > 1) {
                                layout.findViewById<TextView>(R.id.message).gravity =
                                    Gravity.START
                            } else {
                                layout.findViewById<TextView>(R.id.message).gravity =
                                    Gravity.CENTER_HORIZONTAL
                            }
                            layout.findViewById<TextView>(R.id.message).viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                        }
                    }
                )
            }
        }
        dialog.setContentView(layout)
        // When not cancelable, close_view is hidden: the buttons close the dialog.
        dialog.setCancelable(this.cancelable)
        layout.findViewById<View>(R.id.close_view)?.visibility = if (this.cancelable) View.VISIBLE else View.GONE
        if (this.cancelable) {
            layout.findViewById<View>(R.id.close_view)?.setOnClickListener { view: View ->
                dismissOnCancel(
                    dialog,
                    view
                )
            }
        }
        dialog.window?.setType(windowType)
        // For example, setWidth(600) gives a 600-pixel-wide window; the height always wraps the
        // content.
        dialog.window?.setLayout(if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }
}
