/*
 * Gives central access to the application's Resources, plus a few loaders built on them. The
 * Resources object is read from PingMeApplication.mApp once, when the companion is first used, and
 * every string, colour, drawable and dimension getter, including the alias names, reads from that
 * one instance. On top of it sit a reader that turns the first sheet of a raw .xls resource into
 * LanguageInfo entries, a drawable-to-bitmap converter used for notification icons, and a
 * MediaStore query that lists device images newest first.
 */
package com.mirelor.utils

import android.annotation.SuppressLint
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Build
import android.provider.MediaStore

import com.blankj.utilcode.util.LogUtils
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.LanguageInfo
import com.mirelor.init.PingMeApplication

import app.text.TextUtils2
import logging.Logger
import com.mirelor.utils.FormatUtils as TextChecks

import org.apache.poi.hssf.usermodel.HSSFWorkbook

import java.util.Locale

class ResourceHelper {

    companion object {
        /**
         * Captured during companion initialisation, so PingMeApplication.mApp must already be set
         * the first time any member here is used.
         */
        private val resources: Resources = PingMeApplication.mApp.resources

        fun getResources2(): Resources {
            return resources
        }

        /**
         * A null id yields an empty string instead of a resource lookup.
         */
        fun getString2(id: Int?): String {
            return if (id == null) ""
            else getResources2().getString(id)
        }

        /**
         * The two-argument getColor with a null theme exists from API 23; older devices use the
         * deprecated one-argument form.
         */
        fun getColor2(id: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getResources2().getColor(id, null)
            else
                getResources2().getColor(id)
        }

        @SuppressLint("UseCompatLoadingForDrawables", "DEPRECATION")
        fun getDrawable2(id: Int): Drawable {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getResources2().getDrawable(id, null)
            else
                getResources2().getDrawable(id)
        }

        fun getDimensionPixelSize2(id: Int): Int {
            return getResources2().getDimensionPixelSize(id)
        }

        /**
         * The 0.5 is added before any truncation, so it only rounds when a caller converts the
         * result to Int. As a Float, 10 dp at density 2.0 returns 20.5.
         */
        fun dpToPx(dp: Float): Float {
            return dp * getResources2().getDisplayMetrics().density + 0.5f
        }
        fun dpToPx(dp: Int): Float = dpToPx(dp.toFloat())

        // The names the callers use for the lookups above (also reached as AppHelper, ResourceUtils
        // and StringResolver).
        val mRes: Resources get() = resources
        fun getResources3(): Resources = resources
        fun getString(id: Int): String = getString2(id)
        fun getStringRes(id: Int): String = getString2(id)
        fun getStringFromId(id: Int): String = getString2(id)
        fun getStringById(id: Int): String = getString2(id)
        fun getColor(id: Int): Int = getColor2(id)
        fun getDrawable(id: Int): Drawable = getDrawable2(id)
        fun getDimensionPixelSize(id: Int): Int = getDimensionPixelSize2(id)
        fun getDimen(id: Int): Int = getDimensionPixelSize2(id)
        fun getDimension(id: Int): Float = resources.getDimension(id)
        /** A list row's title badge with no letter: the default avatar. */
        fun styleTitle(view: com.coorchice.library.SuperTextView) = view.setDrawable(ScreenUtils.getDefaultAvatarRes())

        /**
         * Reads the first sheet of the raw workbook. Column 0 is the code, column 1 the English
         * name, and column 2 or 3 the Chinese name.
         */
        fun parseLanguageSheet(xlsId: Int): List<LanguageInfo> {
            val result = ArrayList<LanguageInfo>()
            try {

                val `is` = getResources2().openRawResource(xlsId)
                val wb = HSSFWorkbook(`is`)
                val sheet =  wb.getSheetAt(0)
                val rows = sheet.physicalNumberOfRows
                // Row 0 is skipped as the header row.
                for (i in 1 until rows) {
                    val row = sheet.getRow(i)
                    val code = row.getCell(0).stringCellValue
                    // Only compares against the last added entry, so a code is dropped only when
                    // it repeats in consecutive rows.
                    if (!result.isEmpty() && code == result!![result.size - 1].code)
                        continue
                    val info = LanguageInfo()
                    info.code = code
                    info.usName = row.getCell(1).stringCellValue
                    LogUtils.t(TextUtils2.getLocaleLanguageTag())
                    // If the app's own language tag is blank, the system locale decides: a tag
                    // containing "HANT" reads column 3, anything else column 2. A non-blank app
                    // tag always reads column 3.
                    if (TextUtils2.getLocaleLanguageTag().trim { it <= ' ' } == "") {
                        val locale: Locale
                        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            getResources2().getConfiguration().getLocales().get(0)
                        } else {
                            getResources2().getConfiguration().locale
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            LogUtils.t(locale.toLanguageTag().uppercase())
                            // For example, system locale zh-Hant-TW uppercases to "ZH-HANT-TW",
                            // which contains "HANT", so column 3 is read.
                            info.zhName = if (locale.toLanguageTag().uppercase()
                                    .contains("Hant".uppercase())
                            ) row.getCell(3).stringCellValue else row.getCell(2).stringCellValue
                        } else {
                            info.zhName = row.getCell(2).stringCellValue
                        }
                    } else {
                        info.zhName = row.getCell(3).stringCellValue
                    }
                    result.add(info)
                }
            } catch (e: Exception) {
              // Any failure is logged, and the entries parsed before it are still returned.
              Logger.error(e)
            } finally {

            }
            return result
        }

        /**
         * Needs a drawable with a positive intrinsic width and height; Bitmap.createBitmap throws
         * for sizes of zero or below.
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            // 取 drawable 的长宽
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            // 取 drawable 的颜色格式
            val config = if (drawable.opacity != PixelFormat.OPAQUE)
                Bitmap.Config.ARGB_8888
            else
                Bitmap.Config.RGB_565
            // 建立对应 bitmap
            val bitmap = Bitmap.createBitmap(width, height, config)
            // 建立对应 bitmap 的画布
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            // 把 drawable 内容画到画布中
            drawable.draw(canvas)
            return bitmap
        }

        fun getBitmapFromResource(id: Int): Bitmap {
            val drawable = getDrawable2(id)
            val bitmap = drawableToBitmap(drawable)
            return bitmap
        }

        /**
         * The cursor must already sit on a valid row, because the do-while reads before it first
         * moves. queryImages ensures this with moveToFirst.
         */
        private fun addImagesFromCursor(cursor: Cursor, list: MutableList<ImageMediaVO>) {
            do {
                try {
                    val path = cursor.getString(cursor.getColumnIndex("_data"))
                    val id = cursor.getString(cursor.getColumnIndex(""))
                    var size = cursor.getString(cursor.getColumnIndex("_size"))
                    if (TextChecks.isEmpty(size)) {
                        LogUtils.t("size 200")
                        size = ""
                    }
                    val b = ImageMediaVO.Companion.Builder(id, path)
                    b.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")))
                        .setSize(size).setHeight(cursor.getInt(cursor.getColumnIndex("height")))
                        .setWidth(cursor.getInt(cursor.getColumnIndex("width")))


                    list.add(b.build())

                } catch (ex: Exception) {
                    // A row that fails to read is logged and skipped, and the loop continues with
                    // the next row.
                    LogUtils.k(ex)
                }

            } while (cursor.moveToNext())
        }

        /**
         * Lists images from external storage, most recently modified first.
         */
        fun queryImages(): List<ImageMediaVO> {
            val list = ArrayList<ImageMediaVO>()
            val resolver = PingMeApplication.mApp.contentResolver
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , arrayOf(
                        MediaStore.Images.Media.DATA, "",
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT
                    )
                    , null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
                )

                // moveToFirst returns false for an empty result, which leaves the list empty
                // without calling addImagesFromCursor.
                if (cursor != null && cursor.moveToFirst()) {
                    addImagesFromCursor(cursor, list)
                }
            } catch (ex: Exception) {
                LogUtils.k(ex)
            } finally {
                // The cursor is closed whether the query and reading succeeded or threw.
                if (cursor != null)
                    cursor.close()
            }
            return list
        }


    }


}
