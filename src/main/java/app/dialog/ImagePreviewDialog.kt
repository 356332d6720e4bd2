package app.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.mirelor.base.BaseActivity
import com.mirelor.been.ImageMediaVO
import com.mirelor.ui.adapter.ImageSelectAdapter
import com.mirelor.ui.viewHolder.ImageViewHolder

/**
 * Full-screen preview of the gallery's images, opened on the tapped one; a tap on an image closes
 * it. When selectable in multi-select layout, a box shows whether the shown image is picked and
 * toggles it through the gallery's listener, which may refuse (the box then flips back).
 */
class ImagePreviewDialog(
    private val activity: BaseActivity,
    private val images: List<ImageMediaVO>,
    private val current: ImageMediaVO,
    private val selectedImages: List<ImageSelectAdapter.SelectedImage>
) {
    private var selectable = false
    private var multiSelect = false
    private var listener: ImageViewHolder.ImageListener? = null

    fun setSelectable(selectable: Boolean) = apply { this.selectable = selectable }

    fun setListener(listener: ImageViewHolder.ImageListener) = apply { this.listener = listener }

    fun setLayoutFlag(multiSelect: Boolean) = apply { this.multiSelect = multiSelect }

    fun createDialog(): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val pager = ViewPager(activity)
        pager.adapter = ImagePagerAdapter(images.map { it.getPath() ?: "" }) { dialog.dismiss() }
        pager.currentItem = images.indexOf(current).coerceAtLeast(0)
        val root = FrameLayout(activity)
        root.addView(pager)
        if (selectable && multiSelect) {
            val box = CheckBox(activity)
            val showState = { box.isChecked = selectedImages.any { it.image == images[pager.currentItem] } }
            showState()
            box.setOnClickListener {
                val vo = images[pager.currentItem]
                if (listener?.onSelectChanged(box.isChecked, vo) != true) box.isChecked = !box.isChecked
            }
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = showState()
            })
            root.addView(box, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        }
        dialog.setContentView(root)
        return dialog
    }
}

/** Pages of images loaded from paths or links; a tap on a page calls onTap. */
internal class ImagePagerAdapter(private val paths: List<String>, private val onTap: () -> Unit) : PagerAdapter() {
    override fun getCount() = paths.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setOnClickListener { onTap() }
        Glide.with(container.context).load(paths[position]).into(image)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
