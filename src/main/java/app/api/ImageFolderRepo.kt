/*
 * Groups device images by their parent directory. getImageFolders scans on subscription, stores
 * the resulting map in the instance and emits it. getImagesInFolder and getFolderList then read
 * that stored map, so they return empty results until a scan has run.
 */
package app.api

import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.ImageFolderVO
import com.mirelor.been.ImageMediaVO
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.LinkedHashMap

class ImageFolderRepo {

    /**
     * Keyed by directory path, plus "all_photo" for the combined entry. Insertion order is kept,
     * so that entry stays first.
     */
    private var imageFolders: LinkedHashMap<String, ImageFolderVO> = LinkedHashMap()

    private fun loadImageFolders(emitter: ObservableEmitter<LinkedHashMap<String, ImageFolderVO>>) {
        val start = System.currentTimeMillis()
        val imageMediaList = ResourceHelper.queryImages()
        LogUtils.t(imageMediaList.size)
        LogUtils.w(System.currentTimeMillis() - start)
        val imageFolders = LinkedHashMap<String, ImageFolderVO>()
        // 第一位是全部图片
        if (imageMediaList.isNotEmpty()) imageFolders["all_photo"] = ImageFolderVO().apply {
            name = ResourceHelper.getString(R.string.all_photo_croped)
            firstImagePath = imageMediaList[0].getPath()!!
            folderPath = "all_photo"
            list = imageMediaList.toMutableList()
        }
        imageMediaList.forEach { media ->
            // 获取当前媒体项的路径
            val path = media.getPath()!!
            // 获取当前媒体项的文件夹路径
            val folderPath = path.substring(0, path.lastIndexOf("/"))
            // 获取当前媒体项的文件夹名称
            val folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1)
            if (!imageFolders.containsKey(folderPath)) {
                LogUtils.t(folderPath)
                val bean = ImageFolderVO()
                bean.name = folderName
                bean.firstImagePath = path
                bean.folderPath = folderPath
                bean.list.add(media)
                imageFolders[folderPath] = bean
            } else {
                imageFolders[folderPath]!!.list.add(media)
            }
        }
        this.imageFolders = imageFolders
        LogUtils.w(System.currentTimeMillis() - start)
        emitter.onNext(imageFolders)
    }
    fun getImageFolders(): Observable<LinkedHashMap<String, ImageFolderVO>> {
        return Observable.create(this::loadImageFolders)
    }

    fun getImagesInFolder(key: String): MutableList<ImageMediaVO> {
        // Returns the stored list itself, not a copy, so a caller that changes it also changes the
        // cached folder.
        if (imageFolders[key] == null) return mutableListOf()
        return imageFolders[key]!!.list
    }

    fun getFolderList(): MutableList<ImageFolderVO> {
        val iterator: MutableIterator<ImageFolderVO> = imageFolders.values.iterator()
        val folders = mutableListOf<ImageFolderVO>()
        while (iterator.hasNext()) {
            val imageFolder = iterator.next()
            folders.add(imageFolder)
        }
        return folders
    }


}
