// Stand-in for the file-download library the app uses for voice messages (the library can't be
// had): a file is fetched over HTTP(S) into the app's cache under its key, and a file already
// there is reused when the strategy allows; the listener hears the result on the main thread.
package download

import android.content.Context
import android.os.Handler
import android.os.Looper
import downloadlistener.DownloadListener
import java.io.File
import java.net.URL

class CacheStrategy(val useCache: Boolean) {
    companion object {
        @JvmStatic
        fun defaultStrategy(): CacheStrategy = CacheStrategy(true)
    }
}

object DownloadManager {
    @JvmStatic
    fun getTask(context: Context): DownloadTask = DownloadTask(File(context.cacheDir, "download"))
}

class DownloadTask(private val dir: File) {
    companion object {
        /** errorType given when the file can't be fetched or written. */
        const val ERROR_IO = 1
    }

    fun download(strategy: CacheStrategy, key: String, url: String, listener: DownloadListener) {
        val main = Handler(Looper.getMainLooper())
        val outFile = File(dir, key)
        if (strategy.useCache && outFile.isFile) {
            main.post { listener.onDownloadSuccess(this, outFile) }
            return
        }
        Thread {
            try {
                dir.mkdirs()
                val part = File(dir, "$key.part")
                URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                if (!part.renameTo(outFile)) throw java.io.IOException("can't write $outFile")
                main.post { listener.onDownloadSuccess(this, outFile) }
            } catch (e: Exception) {
                main.post { listener.onDownloadFailed(this, ERROR_IO, e.toString()) }
            }
        }.start()
    }
}
