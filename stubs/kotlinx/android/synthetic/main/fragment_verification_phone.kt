// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_verification_phone (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_verification_phone

import com.mirelor.R

val androidx.fragment.app.Fragment.recyclerView: com.mirelor.widget.MyRecyclerView get() = requireView().findViewById(R.id.recyclerView)
val androidx.fragment.app.Fragment.refreshLayout: com.mirelor.widget.MySwipeRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
