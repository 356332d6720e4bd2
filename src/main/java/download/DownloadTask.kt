package download

import android.content.Context
import android.os.Handler
import android.os.Looper
import downloadlistener.DownloadListener
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Downloads a URL into cacheDir/download/<key> on a background thread and reports to the listener
 * on the main thread.
 */
class DownloadTask(private val context: Context) {

    fun download(strategy: CacheStrategy, key: String, url: String, listener: DownloadListener) {
        val outFile = File(File(context.cacheDir, "download"), key)
        if (strategy.reuseCached && outFile.exists()) {
            main.post { listener.onDownloadSuccess(this, outFile) }
            return
        }
        executor.execute {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        main.post { listener.onDownloadFailed(this, response.code(), response.message()) }
                        return@execute
                    }
                    outFile.parentFile?.mkdirs()
                    val part = File(outFile.path + ".part")
                    part.outputStream().use { body.byteStream().copyTo(it) }
                    if (!part.renameTo(outFile)) throw IOException("cannot write $outFile")
                }
                main.post { listener.onDownloadSuccess(this, outFile) }
            } catch (e: Exception) {
                main.post { listener.onDownloadFailed(this, 0, e.message ?: e.toString()) }
            }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val executor = Executors.newSingleThreadExecutor()
        private val main = Handler(Looper.getMainLooper())
    }
}
