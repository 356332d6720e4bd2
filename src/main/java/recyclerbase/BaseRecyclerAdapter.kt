package recyclerbase

import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity

/** Adapter of BaseViewHolder rows that keeps the activity showing the list. */
abstract class BaseRecyclerAdapter<VH : BaseViewHolder>(val mActivity: BaseActivity) : RecyclerView.Adapter<VH>()
