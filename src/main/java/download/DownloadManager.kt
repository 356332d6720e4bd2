package download

import android.content.Context

/** Hands out the DownloadTask that fetches files into the app's cache. */
object DownloadManager {
    @JvmStatic
    fun getTask(context: Context) = DownloadTask(context.applicationContext)
}
