/*
 * Binds one image-folder row. Glide loads the folder's first image path, center-cropped, into the
 * thumbnail, and the folder name and image count appear beside it. A tap anywhere on the row
 * passes the folder object to the OnFolderClickListener. create inflates against the parent
 * without attaching, so the parent's layout parameters are used for the root.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ImageFolderVO
import com.mirelor.widget.MyTextView
import recyclerbase.BaseViewHolder

class FolderViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {

    fun bind(vo: ImageFolderVO, onClickListener: OnFolderClickListener) {
        LogUtils.t("vo $vo")
        val imgUrl = vo.firstImagePath
        Glide.with(activity)
            .load(imgUrl)
            .centerCrop()
            .into(itemView.findViewById<ImageView>(R.id.image))

        itemView.findViewById<MyTextView>(R.id.title).text = vo.name
        // The count is the size of vo.list in parentheses; for example, 12 images show "(12)".
        itemView.findViewById<MyTextView>(R.id.count).text = "(${vo.list.size})"

        itemView.setOnClickListener { view -> dispatchFolderClick(onClickListener, vo, view) }
    }

    private fun dispatchFolderClick(
        onClickListener: OnFolderClickListener,
        vo: ImageFolderVO,
        view: View
    ) {
        // The clicked view is not used; only the folder is reported.
        onClickListener.onFolderClick(vo)
    }

    companion object {
        fun create(activity: BaseActivity, parent: ViewGroup): FolderViewHolder {
            val rootView =
                LayoutInflater.from(activity).inflate(2131493011, parent, false)
            return FolderViewHolder(activity, rootView)
        }
    }

    interface OnFolderClickListener {
        fun onFolderClick(vo: ImageFolderVO)
    }
}
