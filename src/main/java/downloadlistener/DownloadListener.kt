package downloadlistener

import download.DownloadTask
import java.io.File

/** Told on the main thread how a DownloadTask's download ended. */
interface DownloadListener {
    fun onDownloadSuccess(task: DownloadTask?, outFile: File)

    /** errorType is the HTTP status of a refused request, or 0 when the connection or file failed. */
    fun onDownloadFailed(task: DownloadTask?, errorType: Int, msg: String)
}
