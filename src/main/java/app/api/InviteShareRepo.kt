/*
 * Builds the invite screen's data and its shareable invitation image. Invite info, the invite code
 * and the invite GIF URL come from the domain layer or from the user settings store. The invite
 * code is rewritten with a space between characters before it is emitted. shareInviteImage draws
 * onto one fixed-size canvas in this order: a background colour, four corner images from the
 * assets, a snapshot of the passed view, an image above the snapshot, title lines and then
 * subtitle lines. It then writes the canvas as a PNG into the external files directory and emits a
 * share intent for that file.
 */
package app.api

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.been.InviteCodeVO
import com.mirelor.been.InviteInfoVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils
import app.dao.manager.UserSettingsStore
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream

class InviteShareRepo {

    fun getInviteInfo(): Observable<InviteInfoVO> {
        return PingMeApplication.mApp.domain.getInviteInfo()
    }

    fun getInviteCode(): Observable<InviteCodeVO> {
        // doOnNext changes the emitted InviteCodeVO in place, so every subscriber receives the
        // spaced code. For example, "AB12" becomes "A B 1 2".
        return PingMeApplication.mApp.domain.getInviteCode()
            .doOnNext {
                // 字符之间插入空格
                val temp = StringBuffer()
                val code = it.inviteCode
                // The first flag stops a separator from going before the first character, so there
                // is no leading or trailing space. An empty code stays empty.
                var first = true
                for (char in code) {
                    if (!first) {
                        temp.append(" ")
                    }
                    first = false
                    temp.append(char)
                }
                it.inviteCode = temp.toString()
            }
    }

    fun getInviteGifUrl(): Observable<String> {
        // The value is read when a subscriber subscribes, not when this method is called. It is
        // emitted once and the stream then completes.
        return Observable.create { emitter ->
            emitter.onNext(UserSettingsStore.userSettingsInfo.INVITE_GIF)
            emitter.onComplete()
        }
    }

    fun shareInviteImage(view: SuperTextView, bonus: String): Observable<Intent> {
        return Observable.create { emitter ->
            val bgWidth = 2716
            // Every coordinate below is in this fixed pixel space, whatever the device's screen
            // size. ARGB_4444 stores 16 bits per pixel.
            val bgHeight = 5482
            val bgBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_4444)
            val canvasBg = Canvas(bgBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val srcRect = Rect()
            val desRect = Rect()
            val resourceHelper = ResourceHelper
            val assetManager = resourceHelper.getResources2().assets

            paint.style = Paint.Style.FILL
            paint.color = resourceHelper.getColor2(R.color.colorPrimaryDark)
            // The Kotlin indexed set on a Rect calls set(left, top, right, bottom). Here the whole
            // canvas gets the background colour before anything else is drawn over it.
            desRect[0, 0, bgWidth] = bgHeight
            canvasBg.drawRect(desRect, paint)
            val appName = resourceHelper.getString2(R.string.app_name)
            // Assets are read from a folder named after the app name plus "ShareImage". If a file
            // is missing, open throws inside Observable.create, and RxJava sends that exception to
            // onError.
            val imageDir = appName + "ShareImage"

            // 左上
            val lt = resourceHelper.drawableToBitmap(
                assetManager.open("$imageDir/left_top.png").use {
                    // The !! turns a failed decode (a null Drawable) into an exception, which also
                    // ends the stream with onError.
                    Drawable.createFromStream(it, imageDir)
                }!!
            )
            val leftTopWidth = 1026
            val leftTopHeight = 1828
            // The source is the whole asset, scaled into a 1026x1828 box at the top-left corner.
            srcRect[0, 0, lt.width] = lt.height
            desRect[0, 0, leftTopWidth] = leftTopHeight
            canvasBg.drawBitmap(lt, srcRect, desRect, paint)

            // 右上
            val rt = resourceHelper.drawableToBitmap(
                assetManager.open("$imageDir/right_top.png").use {
                    Drawable.createFromStream(it, imageDir)
                }!!
            )
            val rightTopWidth = 1026
            val rightTopHeight = 1828
            // The box is right-aligned to the canvas: left = 2716 - 1026 = 1690.
            desRect[2716 - rightTopWidth, 0, 2716] = rightTopHeight
            canvasBg.drawBitmap(rt, srcRect, desRect, paint)

            // 左下
            val lb = resourceHelper.drawableToBitmap(
                assetManager.open("$imageDir/left_bottom.png").use {
                    Drawable.createFromStream(it, imageDir)
                }!!
            )
            val leftBottomWidth = 1026
            val leftBottomHeight = 1828
            // The box is bottom-aligned to the canvas: top = 5482 - 1828 = 3654.
            desRect[0, bgHeight - leftBottomHeight, leftBottomWidth] = bgHeight
            canvasBg.drawBitmap(lb, srcRect, desRect, paint)

            // 右下
            val rb = resourceHelper.drawableToBitmap(
                assetManager.open("$imageDir/right_bottom.png").use {
                    Drawable.createFromStream(it, imageDir)
                }!!
            )
            val rightBottomWidth = 1026
            val rightBottomHeight = 1828
            // The box is right- and bottom-aligned, so it spans 1690..2716 horizontally and
            // 3654..5482 vertically.
            desRect[2716 - rightBottomWidth, bgHeight - rightBottomHeight, 2716] = bgHeight
            canvasBg.drawBitmap(rb, srcRect, desRect, paint)

            // 控件截图
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache(true)
            val qr = view.drawingCache
            srcRect[0, 0, qr.width] = qr.height
            val qrImageWidth = 1298
            // The height keeps the view's aspect ratio at width 1298. The box is then doubled by
            // qrScale and centred vertically on 2740. For example, a 600x300 view gives
            // qrImageHigh 649 and a scaled height of 1298, so top = 2091 and bottom = 3389.
            // Horizontally it spans (2716 - 2596) / 2 = 60 to 2656.
            val qrImageHigh = qr.height * 1.0f / qr.width * qrImageWidth
            val qrScale = 2
            val qrImageTop = 2740 - (qrImageHigh * qrScale).toInt() / 2
            val qrImageBottom = 2740 + (qrImageHigh * qrScale).toInt() / 2
            desRect[(2716 - qrImageWidth * qrScale) / 2, qrImageTop, (2716 + qrImageWidth * qrScale) / 2] =
                qrImageBottom
            canvasBg.drawBitmap(qr, srcRect, desRect, paint)
            view.isDrawingCacheEnabled = false

            // 二维码
            val avatar = resourceHelper.drawableToBitmap(
                assetManager.open("$imageDir/qrcode.png").use {
                    Drawable.createFromStream(it, imageDir)
                }!!
            )
            srcRect[0, 0, avatar.width] = avatar.height
            // This draws a 664-pixel square, centred horizontally, whose bottom edge sits at 1828
            // (the corner-image height). It spans 1026..1690 horizontally and 1164..1828
            // vertically.
            desRect[(2716 - 664) / 2, 1828 - 664, (2716 + 664) / 2] = 1828
            canvasBg.drawBitmap(avatar, srcRect, desRect, paint)

            // 标题
            paint.textSize = 67.5f * qrScale
            // Text sizes are multiplied by qrScale, so text grows together with the snapshot.
            paint.color = resourceHelper.getColor2(R.color.black)
            paint.typeface = Typeface.DEFAULT_BOLD
            val title =
                resourceHelper.getString2(R.string.invite_share_image_main_title)
                    .replace("{AppName}", appName)
            var strs: Array<String> =
                title.split("\n").toTypedArray()
            // Title lines are drawn from the bottom up. i = 0 draws the last line at baseline
            // qrImageTop - 160 - bounds.bottom, and each earlier line moves up by that line's own
            // measured height.
            for (i in strs.indices) {
                val str = strs[strs.size - i - 1]
                // After this call, desRect is read as the line's text bounds. The width centres
                // the line horizontally, and the bottom or top edge fixes the baseline.
                ScreenUtils.getTextBounds(
                    str, paint, desRect
                )
                val h = desRect.height()
                canvasBg.drawText(
                    str,
                    (bgWidth - desRect.width()) / 2.0f,
                    qrImageTop - 80.0f * qrScale - desRect.bottom - h * i,
                    paint
                )
            }

            paint.textSize = (60.0f * qrScale)
            paint.color = resourceHelper.getColor2(R.color.gold)
            // {bonus} is inserted exactly as the caller passed it. Both placeholders are replaced
            // before the text is split into lines.
            val subTitleStr =
                resourceHelper.getString2(R.string.invite_share_image_sub_title)
                    .replace("{bonus}", bonus)
                    .replace("{AppName}", appName)
            strs = subTitleStr.split("\n").toTypedArray()
            // Subtitle lines go top-down below the snapshot. The first baseline is qrImageBottom +
            // 120 - bounds.top (top is negative, so this adds the ascent), and each next line is
            // 1.5 line heights further down.
            for (i in strs.indices) {
                val str = strs[i]
                ScreenUtils.getTextBounds(
                    str, paint, desRect
                )
                val h = desRect.height()
                canvasBg.drawText(
                    str,
                    (bgWidth - desRect.width()) / 2.0f,
                    qrImageBottom + (60 * qrScale - desRect.top + (h * i) * 1.5F),
                    paint
                )
            }

            // 写入sd
            val dir = File(FormatUtils.getExternalFilesDir2(), "share")
            // The folder is created on first use. The file name depends only on the app name, so
            // each call overwrites the previous image.
            if (!dir.exists()) dir.mkdirs()
            val f = File(dir, "${appName}_Invitation.png")
            f.createNewFile()
            // PNG is lossless, so the quality argument of 100 has no effect. The stream is closed
            // by use even if compress throws.
            FileOutputStream(f).use { os ->
                bgBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                os.flush()
            }
            LogUtils.t("path ${f.path}")
            // The intent carries the PNG file with MIME type image/png and a text made of the app
            // name followed by the invite-send string. The stream completes after this one
            // emission.
            emitter.onNext(
                AppUtils.createShareIntent(
                    "image/png", f, "$appName ${resourceHelper.getString2(R.string.invite_send_content)}"
                )
            )
            emitter.onComplete()
        }
    }
}
