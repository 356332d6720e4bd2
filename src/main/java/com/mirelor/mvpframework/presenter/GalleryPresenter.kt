/*
 * Gates image loading on the storage or media permission, then loads image folders from
 * ImageFolderRepo and shows them grouped on ImageGridView. On API 33 and above the check uses
 * READ_MEDIA_IMAGES, and below it uses WRITE_EXTERNAL_STORAGE. Either it loads at once, or it
 * shows a dialog whose first callback leaves the screen via onBackPressed and whose second
 * callback starts loading. Folder lookups and per-folder image lookups are computed during the
 * call itself and pass their result straight to the view, without checking whether a view is
 * attached.
 */
package com.mirelor.mvpframework.presenter

import android.Manifest
import android.os.Build
import app.api.ImageFolderRepo
import app.permission.PermissionHelper
import app.view.ImageGridView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.ImageFolderVO
import app.permission.request.PermissionChecker
import recyclerbase.BasePresenter

class GalleryPresenter(activity: BaseActivity) : BasePresenter<ImageGridView>(activity) {

    private val pictureRepository = ImageFolderRepo()

    /**
     * Check storage permission, then load all pictures or show permission dialog.
     */
    fun requestStoragePermissionAndLoad() {
        if (!isViewAttached()) return
        // API level 33 is where READ_MEDIA_IMAGES takes over image access, so older devices check
        // WRITE_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT >= 33) {
            if (PermissionChecker.hasPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)) {
                loadAllPictures()
            } else {
                PermissionHelper.showMediaPermissionDialog(
                    getActivity(),
                    { getActivity().onBackPressed() },
                    { loadAllPictures() }
                )
            }
        } else {
            if (PermissionChecker.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loadAllPictures()
            } else {
                PermissionHelper.showStoragePermissionDialog(
                    getActivity(),
                    { getActivity().onBackPressed() },
                    { loadAllPictures() }
                )
            }
        }
    }

    /**
     * Load all pictures.
     */
    private fun loadAllPictures() {
        // No attached-view check is made here, because every caller path starts from
        // requestStoragePermissionAndLoad, which has already checked.
        getView()?.showLoading()
        getActivity().subscribeKeyed(
            "key_get_all_pictures",
            pictureRepository.getImageFolders(),
            { onPicturesLoaded(it) },
            { onPicturesError(it) }
        )
    }

    /**
     * LinkedHashMap keeps insertion order, so the view receives the groups in the order the
     * repository inserted them.
     */
    private fun onPicturesLoaded(groupList: LinkedHashMap<String, ImageFolderVO>) {
        getView()?.showGroupedFolders(groupList)
        getView()?.hideLoading()
    }

    private fun onPicturesError(e: Throwable) {
        LogUtils.k(e)
        getView()?.hideLoading()
    }

    /**
     * Load pictures in a specific folder.
     */
    fun loadFolderPictures(bucketId: String) {
        getView()?.showImages(pictureRepository.getImagesInFolder(bucketId))
    }

    fun loadImageFolders() {
        val folders = pictureRepository.getFolderList()
        getView()?.showFolders(folders)
    }
}
