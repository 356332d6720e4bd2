/*
 * Glide.with(view) ties the view overloads to that view's lifecycle, while the listener-only
 * overload uses the context given at construction. Both listener paths hand over the drawable with
 * its intrinsic size, which is -1 for a drawable without one.
 */
package image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/** Loads images (resources, files, URLs) through Glide, into a view or to a listener. */
class ImageLoader(private val context: Context) {

    fun load(resId: Int, view: ImageView) {
        Glide.with(view).load(resId).into(view)
    }

    fun load(url: String?, view: ImageView) {
        Glide.with(view).load(url).into(view)
    }

    /** Shows the image in the view and reports its size, or the failure, to the listener. */
    fun load(url: String?, view: ImageView, listener: DrawableLoadListener) {
        Glide.with(view).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // Every failure becomes the single LOAD_FAILED code, and Glide's exception is
                // dropped.
                listener.onFailed(DrawableLoadListener.LOAD_FAILED)
                // Returning false lets Glide go on to handle the failure on the view itself, so
                // the listener only observes it.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                listener.onLoaded(resource, resource.intrinsicWidth, resource.intrinsicHeight)
                // Returning false lets Glide still set the drawable on the view, alongside the
                // listener call.
                return false
            }
        }).into(view)
    }

    /** Loads the image for the listener alone (the caller places it). */
    fun load(path: String?, listener: DrawableLoadListener) {
        // Only Glide holds this target, and the drawable reaches the caller only through the
        // listener.
        Glide.with(context).load(path).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                listener.onLoaded(resource, resource.intrinsicWidth, resource.intrinsicHeight)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                listener.onFailed(DrawableLoadListener.LOAD_FAILED)
            }

            // Nothing is kept here, so there is nothing to release when the request is cleared.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
