/*
 * Lets the user pick images from the device gallery, grouped by album, and returns them to the
 * caller. launch stores a flag that initViews copies into the adapter's multi-select mode. On each
 * resume the presenter is asked to request storage permission and load. When grouped folders come
 * back, the images of "all_photo" are loaded into a four-column grid. Tapping the title opens or
 * closes an album list, and picking an album closes the list, renames the title and loads that
 * album. The send button shows the selection count, and pressing it sets confirmed so that
 * onBackPressed returns the selected images under result code 0x107.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import app.view.ImageGridView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.ImageFolderVO
import com.mirelor.been.ImageMediaVO
import com.mirelor.mvpframework.presenter.GalleryPresenter
import com.mirelor.ui.adapter.FolderAdapter
import com.mirelor.ui.adapter.ImageSelectAdapter
import com.mirelor.ui.viewHolder.FolderViewHolder
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.GridSpacingItemDecoration
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentGridLayoutManager
import com.mirelor.widget.WrapContentLinearLayoutManager

class SelectPhotoActivity : BaseMvpActivity<GalleryPresenter>(), ImageGridView {

    companion object Launcher {
        fun launch(activity: BaseActivity, freeTag: Boolean) {
            val intent = Intent(activity, SelectPhotoActivity::class.java)
            val bundle = Bundle().apply {
                putBoolean("-FREE_TAG-", freeTag)
            }
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 0xfe)
        }
    }

    /**
     * Built as a field initializer, but its callbacks call findViewById, so they must only fire
     * after the layout is in place. onAddClick simply presses the send button.
     */
    private val photoAdapter: ImageSelectAdapter = ImageSelectAdapter(this, object: ImageSelectAdapter.SelectionListener {
        override fun onAddClick() {
            findViewById<MyTextView>(R.id.send).performClick()
        }
        // With count 3 the label becomes the send text followed by "(3)" and the button is enabled
        // in the theme colour. With 0 it shows the plain text, is disabled and uses the default
        // colour.
        override fun onSelectionChanged(count: Int) {
            val sendButton = findViewById<MyTextView>(R.id.send)
            if (0 == count) {
                sendButton.text = ResourceHelper.getString2(R.string.fragment_send)
                sendButton.isEnabled = false
                sendButton.setSolid(ResourceHelper.getColor2(R.color.bottom_text_default))
            } else {
                sendButton.text = ResourceHelper.getString2(R.string.fragment_send) + "(" + count + ")"
                sendButton.isEnabled = true
                sendButton.setSolid(ResourceHelper.getColor2(R.color.themeDefault))
            }
        }
    })

    private var freeTag: Boolean = false
    /**
     * Four spans, the same count given to the grid spacing decoration in initViews.
     */
    private val gridLayoutManager = WrapContentGridLayoutManager(this, 4)
    /**
     * Both icons are loaded again from other resources in initViews, and only those later
     * drawables get bounds and are shown.
     */
    private var arrowUpIcon = ResourceHelper.getDrawable2(2131558962)
    var arrowDownIcon: Drawable = ResourceHelper.getDrawable2(2131558533)
        private set

    private val albumLayoutManager = WrapContentLinearLayoutManager(this)
    /**
     * Stays null until initViews, so a folder result before then reaches no adapter.
     */
    private var albumAdapter: FolderAdapter? = null
    /**
     * Only the send button sets this, so a plain back press closes the screen without setting a
     * result.
     */
    private var confirmed = false

    /**
     * Apart from logging the map's size, the map is ignored, and the "all_photo" set is always
     * requested.
     */
    override fun showGroupedFolders(allResult: LinkedHashMap<String, ImageFolderVO>) {
        LogUtils.t(allResult.size)
        presenter?.loadFolderPictures("all_photo")
    }

    override fun showImages(result: List<ImageMediaVO>) {
        LogUtils.t(result.size)
        photoAdapter.setImages(result)
    }

    override fun showFolders(folders: List<ImageFolderVO>) {
        LogUtils.t("showAlbum $folders")
        // An empty list leaves the album panel hidden and the arrow as it was.
        if (folders.isNotEmpty()) {
            albumAdapter?.setFolders(folders.toMutableList())
            findViewById<LinearLayout>(R.id.llAlbum).visibility = View.VISIBLE
            findViewById<SuperTextView>(R.id.title_text).setCompoundDrawables(null, null, arrowUpIcon, null)
        }
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.requestStoragePermissionAndLoad()
    }

    /**
     * When the panel is showing, it is hidden and the down arrow restored. Otherwise the panel
     * opens only after the presenter answers through showFolders with at least one folder.
     */
    private fun onTitleClick(view: View) {
        if (findViewById<LinearLayout>(R.id.llAlbum).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.llAlbum).visibility = View.GONE
            findViewById<SuperTextView>(R.id.title_text).setCompoundDrawables(null, null, arrowDownIcon, null)
        } else {
            presenter?.loadImageFolders()
        }
    }

    private fun onConfirmClick(view: View) {
        confirmed = true
        onBackPressed()
    }

    override fun onBackPressed() {
        if (confirmed) {
            val intent = Intent()
            val bundle = Bundle().apply {
                // The result bundle holds the adapter's collected images under the key "photos".
                putParcelableArrayList("photos", photoAdapter.collectImages())
            }
            intent.putExtras(bundle)
            setResult(0x107, intent)
        }
        super.onBackPressed()
    }

    override fun onBundleReady(bundle: Bundle) {
        freeTag = bundle.getBoolean("-FREE_TAG-")
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun createPresenter(): GalleryPresenter {
        return GalleryPresenter(this).also { it.attachView(this) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_photo
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<MyTextView>(R.id.send).setOnClickListener { view -> onConfirmClick(view) }
        // Starts disabled in the default colour until the selection callback reports a nonzero
        // count.
        findViewById<MyTextView>(R.id.send).isEnabled = false
        findViewById<MyTextView>(R.id.send).setSolid(ResourceHelper.getColor2(R.color.bottom_text_default))
    }

    override fun initViews() {
        super.initViews()

        // setCompoundDrawables draws a drawable within its own bounds, so both icons get bounds
        // further down. With an 8dp padding, each icon spans 8dp to 32dp across and 24dp down.
        arrowUpIcon = ResourceHelper.getDrawable2(2131558964)
        arrowDownIcon = ResourceHelper.getDrawable2(2131558535)

        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        val padding = ResourceHelper.getDimensionPixelSize2(R.dimen.dimens_8dp)
        // The right padding is doubled to leave room for the arrow drawn at the end of the title.
        findViewById<SuperTextView>(R.id.title_text).setPadding(padding, padding, 2 * padding, padding)
        findViewById<SuperTextView>(R.id.title_text).setBackground(ResourceHelper.getDrawable2(R.drawable.round_white_spc))
        findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(R.string.fragment_album)
        findViewById<SuperTextView>(R.id.title_text).setGravity(Gravity.CENTER)
        findViewById<SuperTextView>(R.id.title_text).setDrawablePaddingLeft(ResourceHelper.getDimensionPixelSize2(R.dimen.dimens_24dp))
        findViewById<SuperTextView>(R.id.title_text).setDrawableTint(ResourceHelper.getColor2(R.color.themeDefault))
        findViewById<SuperTextView>(R.id.title_text).setDrawable(arrowUpIcon)
        arrowUpIcon.setBounds(padding, 0, ResourceHelper.getDimensionPixelSize2(R.dimen.dimens_24dp) + padding, ResourceHelper.getDimensionPixelSize2(R.dimen.dimens_24dp))
        arrowDownIcon.setBounds(padding, 0, ResourceHelper.getDimensionPixelSize2(R.dimen.dimens_24dp) + padding, ResourceHelper.getDimensionPixelSize2(R.dimen.dimens_24dp))
        findViewById<SuperTextView>(R.id.title_text).setCompoundDrawables(null, null, arrowDownIcon, null)
        findViewById<SuperTextView>(R.id.title_text).setOnClickListener { v -> onTitleClick(v) }
        getTitleBar()?.text = ResourceHelper.getString2(R.string.myback)

        // Relies on onBundleReady having already set freeTag before initViews runs.
        photoAdapter.isMultiSelect = freeTag
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(ResourceHelper.getDimensionPixelSize2(R.dimen.layout_item_margin), 4)
        )
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = photoAdapter

        val folderClickListener = object : FolderViewHolder.OnFolderClickListener {
            // Hides the panel and shows the down arrow, as closing through onTitleClick does, and
            // loads the chosen folder by its path.
            override fun onFolderClick(vo: ImageFolderVO) {
                LogUtils.w(vo)
                findViewById<SuperTextView>(R.id.title_text).text = vo.name
                findViewById<LinearLayout>(R.id.llAlbum).visibility = View.GONE
                presenter?.loadFolderPictures(vo.folderPath)
                findViewById<SuperTextView>(R.id.title_text).setCompoundDrawables(null, null, arrowDownIcon, null)
            }
        }
        albumAdapter = FolderAdapter(this, folderClickListener)
        findViewById<MyRecyclerView>(R.id.albumRecyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.albumRecyclerView).layoutManager = albumLayoutManager
        findViewById<MyRecyclerView>(R.id.albumRecyclerView).adapter = albumAdapter
    }
}
