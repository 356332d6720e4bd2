// Stand-in for the file-download library's callback (the library can't be had; see stubs/download/).
package downloadlistener

import download.DownloadTask
import java.io.File

interface DownloadListener {
    fun onDownloadSuccess(task: DownloadTask?, outFile: File)
    fun onDownloadFailed(task: DownloadTask?, errorType: Int, msg: String)
}
