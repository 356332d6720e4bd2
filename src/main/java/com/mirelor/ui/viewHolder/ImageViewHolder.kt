/*
 * Renders one square thumbnail cell of an image picker and reports taps back through
 * ImageListener. Selection state comes entirely from the ImageMediaVO's isSelected flag and the
 * passed selectIndex. The click handlers only notify the listener and do not restyle the cell, so
 * the cell changes only when the caller binds it again.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ImageMediaVO
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.MyTextView
import recyclerbase.BaseViewHolder

class ImageViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    fun bindImage(vo: ImageMediaVO?, selectIndex: Int, listener: ImageListener, position: Int){

        // A null item returns before anything is touched, so the recycled cell keeps its previous
        // image, badge and listeners.
        if(vo == null)  return;

        LogUtils.w(vo)
        LogUtils.w(position)

        Glide.with(activity).load(vo.getPath()).centerCrop().into(itemView.findViewById<ImageView>(R.id.image));

        // The selected look needs both isSelected == true (a null flag counts as unselected) and a
        // selectIndex other than -1. The index becomes the badge text, so 3 shows "3" over a
        // visible mask.
        if(vo.isSelected == true && selectIndex != -1){
            itemView.findViewById<MyTextView>(R.id.checkbox).setDrawable(R.drawable.pic_multi_selected)
            itemView.findViewById<MyTextView>(R.id.checkbox).text = selectIndex.toString()

            itemView.findViewById<View>(R.id.mask).visibility = View.VISIBLE
        }else{
            itemView.findViewById<MyTextView>(R.id.checkbox).setDrawable(R.drawable.pic_multi_select_bg)
            itemView.findViewById<MyTextView>(R.id.checkbox).text = ""

            itemView.findViewById<View>(R.id.mask).visibility = View.GONE
        }

        itemView.findViewById<MyTextView>(R.id.checkbox).setOnClickListener {
            // Any value other than true, false or null alike, asks the listener to select the
            // item; true asks to deselect it. The Boolean returned by onSelectChanged is not used
            // here.
            if(vo.isSelected != true){
                listener.onSelectChanged(true, vo)
            }else{
                listener.onSelectChanged(false, vo)
            }
        }

        itemView.findViewById<ImageView>(R.id.image).setOnClickListener {
            listener.onImageClick(vo)
        }
    }

    interface ImageListener{
        fun onAction()
        fun onImageClick(vo: ImageMediaVO);
        fun onSelectChanged(isSelected:Boolean, vo: ImageMediaVO):Boolean;
    }

    companion object Factory{

        fun create(activity: BaseActivity):ImageViewHolder{
            val inflate = LayoutInflater.from(activity).inflate(R.layout.item_layout_image, null)
            val screenSize = ScreenUtils.getScreenSize();
            // four square cells per screen row
            val itemSize = (screenSize[0] - ResourceHelper.getDimensionPixelSize2(R.dimen.item_margin_lg)) / 4
            // Width and height are both itemSize, which keeps the cell square.
            inflate.layoutParams = RelativeLayout.LayoutParams(itemSize, itemSize)
            return ImageViewHolder(activity, inflate)
        }
    }
}
