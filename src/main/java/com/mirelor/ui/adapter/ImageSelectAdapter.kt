/*
 * Shows a grid of images from which the user picks one or, in multi-select mode, up to nine, and
 * keeps the picks in the order they were made. selectedImages is the shared state. The row
 * listener built in onBindViewHolder adds and removes entries, renumbers their 1-based order and
 * rebinds affected rows, and the preview dialog gets the same list and listener. Rows appear only
 * after setImages supplies data, and the host learns of count changes and the add action through
 * SelectionListener.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ImageMediaVO
import com.mirelor.ui.viewHolder.ImageViewHolder
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.ImagePreviewDialog

class ImageSelectAdapter(
    val activity: BaseActivity, private val listener: SelectionListener
) : RecyclerView.Adapter<ImageViewHolder>() {

    /**
     * Entries are kept in pick order, and each entry's order is its 1-based place in this list,
     * kept in step on every add and remove.
     */
    private val selectedImages = ArrayList<SelectedImage>()
    private var images: List<ImageMediaVO>? = null
    /**
     * Sets the cap on picks: 9 when true, 1 when false.
     */
    var isMultiSelect: Boolean = false

    /**
     * Returns the picked images in the order they were picked.
     */
    fun collectImages(): ArrayList<ImageMediaVO> {
        val target = ArrayList<ImageMediaVO>()
        selectedImages.forEach {
            target.add(it.image)
        }
        return target
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder.create(activity)
    }

    /**
     * An order of -1 tells the holder the row is unpicked. A row whose image is flagged selected
     * needs a matching entry in selectedImages, found by image equality, and that entry's stored
     * order is what the row shows.
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val vo = images?.get(position)
        var order = -1
        if (vo != null && vo.isSelected == true) {
            val posIndex = selectedImages.indexOf(SelectedImage(vo, position))
            order = selectedImages[posIndex].order
        }
        holder.bindImage(vo, order, object : ImageViewHolder.ImageListener {
            // When the cap is reached, shows an error dialog and returns false without changing
            // any state. Otherwise it updates the pick list, rebinds the row, reports the new
            // count and returns true.
            override fun onSelectChanged(flag: Boolean, vo: ImageMediaVO): Boolean {
                val index = images!!.indexOf(vo)
                if (flag) {
                    if (isMultiSelect) {
                        // multi-select mode allows at most 9 images
                        if (selectedImages.size >= 9) {
                            AlertDialogBuilder(activity)
                                .setIcon(R.mipmap.ic_error_outline)
                                .setMessageRes(R.string.cant_select_images)
                                .setConfirmListener(null)
                                .create()
                                .show()
                            return false
                        }
                        vo.isSelected = true
                        val image = SelectedImage(vo, index)
                        selectedImages.add(image)
                        // The new entry goes last, so its order equals the list size; for example,
                        // the third pick gets order 3.
                        image.order = selectedImages.size
                    } else {
                        if (selectedImages.size >= 1) {
                            AlertDialogBuilder(activity)
                                .setIcon(R.mipmap.ic_error_outline)
                                .setMessageRes(R.string.cant_select_just_one)
                                .setConfirmListener(null)
                                .create()
                                .show()
                            return false
                        }
                        vo.isSelected = true
                        val image = SelectedImage(vo, index)
                        selectedImages.add(image)
                        image.order = selectedImages.size
                    }
                } else {
                    // A new entry with the same image compares equal to the stored one, so remove
                    // finds it whatever its index.
                    val image = SelectedImage(vo, index)
                    selectedImages.remove(image)
                    vo.isSelected = false
                    // Closes the gap in numbering and rebinds only rows whose number moved; for
                    // example, with A=1, B=2 and C=3, removing B sets C to 2 and rebinds C's row.
                    selectedImages.forEachIndexed { order, item ->
                        val realOrder = order + 1
                        if (item.order != realOrder) {
                            item.order = realOrder
                            notifyItemChanged(item.index)
                        }
                    }
                }
                notifyItemChanged(index)
                listener.onSelectionChanged(selectedImages.size)
                return true
            }

            override fun onAction() {
                listener.onAddClick()
            }

            override fun onImageClick(vo: ImageMediaVO) {
                // The dialog gets this same listener, so picks toggled in the preview go through
                // the same caps and renumbering.
                ImagePreviewDialog(activity, images!!, vo, selectedImages).setSelectable(true)
                    .setListener(this).setLayoutFlag(isMultiSelect)
                    .createDialog()
                    .show()
            }
        }, position)
    }

    /**
     * Replaces the data and rebinds every row; selectedImages is left as it is.
     */
    fun setImages(images: List<ImageMediaVO>) {
        this.images = images
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    interface SelectionListener {
        fun onAddClick()
        fun onSelectionChanged(selected: Int)
    }

    /**
     * Equality looks only at the image, so index plays no part in indexOf or remove.
     */
    class SelectedImage(val image: ImageMediaVO, val index: Int) {
        var order = 0
        override fun equals(other: Any?): Boolean {
            if (other is SelectedImage) {
                return other.image == this.image
            }
            return false
        }
    }
}
