package com.mirelor.utils

import android.app.ActivityThread
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.mirelor.been.ImageMediaVO
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a picked photo for upload: decoded at most [MAX_SIDE] px on its longer side and saved as
 * a JPEG in the cache folder. The caller deletes the file after the upload.
 */
object ImageCompressor {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    @JvmStatic fun compress(image: ImageMediaVO): File {
        val path = image.getPath()!!
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: $path")
        val longer = maxOf(decoded.width, decoded.height)
        val bitmap = if (longer <= MAX_SIDE) decoded else Bitmap.createScaledBitmap(decoded,
            (decoded.width.toLong() * MAX_SIDE / longer).toInt().coerceAtLeast(1),
            (decoded.height.toLong() * MAX_SIDE / longer).toInt().coerceAtLeast(1), true)
            .also { if (it !== decoded) decoded.recycle() }
        val file = File.createTempFile("upload_", ".jpg", ActivityThread.currentApplication().cacheDir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return file
    }
}
