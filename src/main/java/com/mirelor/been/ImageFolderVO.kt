/*
 * Mutable holder grouping image entries under one folder, with its path, name and first image.
 */
package com.mirelor.been

class ImageFolderVO {

    var dir: String = ""
    var firstImagePath: String = ""
    var folderPath: String = ""
    var name: String = ""
    var list: MutableList<ImageMediaVO> = mutableListOf()

    /**
     * Nothing here keeps count equal to list.size, so whoever fills list must set it.
     */
    var count = 0

    override fun toString(): String {
        return "ImageFolderVO(dir='$dir', firstImagePath='$firstImagePath', folderPath='$folderPath', name='$name', list=$list, count=$count)"
    }

}
