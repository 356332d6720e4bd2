/*
 * Saves a drawable's bitmap as a JPEG in the shared image collection. saveDrawableByPath turns a
 * path into a base name with the current millis appended, then hands off to saveDrawableWithName.
 * That method asks createImageUri to insert a MediaStore row, writes the compressed bitmap to the
 * returned Uri, broadcasts a media scan and shows a toast. Failures are caught and logged, so
 * callers get no result and no error. On API 29 and up the row is placed by relative folder; below
 * that, by an absolute file path.
 */
package com.mirelor.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import java.io.File
import java.io.IOException
import java.io.OutputStream

class ImageSaver {

    companion object {
        /**
         * Only the text before the first dot of the last path segment is kept: "/a/b/my.pic.png"
         * gives "my", so the saved name is "my" followed by the current millis.
         */
        fun saveDrawableByPath(d: Drawable, m: String, context: Context) {
            LogUtils.w(m)
            val parts = m.split("/")
            val last = parts.last()
            val p = last.split(".")
            val priName = p[0]
            saveDrawableWithName(d, "${priName}${System.currentTimeMillis()}", context)
        }

        fun saveDrawableWithName(innerDr: Drawable, fileName: String, context: Context) {
            LogUtils.w(fileName)
            var out: OutputStream? = null
            try {
                // A drawable that is not a BitmapDrawable throws here; the catch below logs it and
                // nothing is saved.
                var bitmapDrawable = innerDr as BitmapDrawable
                val qBitmap = bitmapDrawable.bitmap

                // If the MediaStore insert returns null, nothing is written, broadcast or toasted.
                var uri = createImageUri(fileName)
                uri?.let {
                    out = context.contentResolver.openOutputStream(uri)
                    out?.let {
                        // Quality 90 of 100; the stream is closed here and again in finally, which
                        // covers the case where compress throws first.
                        qBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                        it.flush()
                        it.close()
                    }

                    val scannerIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                    scannerIntent.data = uri
                    PingMeApplication.getInstance().sendBroadcast(scannerIntent)
                    AppUtils.showToast(R.string.i001812)
                }
            } catch (e: Exception) {
                // Any failure, including a failed cast or write, ends here and is only logged.
                LogUtils.k(e)
            } finally {
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }

        private fun createImageUri(fileName: String): Uri? {
            LogUtils.w(fileName)
            var saveImgUri: Uri? = null
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val now = System.currentTimeMillis()
            LogUtils.t("now $now")
            contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, now)
            // API 29 added the RELATIVE_PATH column; File(DIRECTORY_PICTURES).path is just the
            // folder name, so the system picks the full location.
            if (Build.VERSION.SDK_INT >= 29) {
                var dir = File(Environment.DIRECTORY_PICTURES)
                var path = dir.path
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
            } else {
                // Below 29 the absolute Pictures path plus the name and ".jpeg" goes into the DATA
                // column.
                var dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "${fileName}.jpeg")
                var path = dir.path
                contentValues.put(MediaStore.MediaColumns.DATA, path)
            }
            // Inserts through the application's resolver rather than the caller's context; the
            // returned Uri is where the bitmap is written.
            saveImgUri = PingMeApplication.getInstance().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            return saveImgUri
        }
    }
}
