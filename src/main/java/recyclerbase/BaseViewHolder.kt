package recyclerbase

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity

/**
 * Base of the app's list rows: keeps the activity that shows the list and the row's view, which
 * the holders read under several names.
 */
open class BaseViewHolder(val activity: BaseActivity, val view: View) : RecyclerView.ViewHolder(view) {
    val mActivity: BaseActivity get() = activity
    val mItemView: View get() = view
    val containerView: View get() = view

    fun getHostActivity(): BaseActivity = activity

    fun getContentView(): View = view

    fun getItemPosition(): Int = adapterPosition
}
