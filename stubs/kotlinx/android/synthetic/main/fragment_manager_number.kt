// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_manager_number (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_manager_number

import com.mirelor.R

/**
 * Unlike the plugin's accessors, which cache views and give null while the fragment has no view,
 * each getter here calls requireView() afresh, which throws then.
 */
val androidx.fragment.app.Fragment.back_button: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.back_button)
val androidx.fragment.app.Fragment.close: android.widget.ImageView get() = requireView().findViewById(R.id.close)
val androidx.fragment.app.Fragment.detail: android.widget.TextView get() = requireView().findViewById(R.id.detail)
val androidx.fragment.app.Fragment.menu_right: com.mirelor.widget.MyTextView get() = requireView().findViewById(R.id.menu_right)
val androidx.fragment.app.Fragment.recyclerView: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val androidx.fragment.app.Fragment.search: android.widget.EditText get() = requireView().findViewById(R.id.search)
val androidx.fragment.app.Fragment.text: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.text)
val androidx.fragment.app.Fragment.title_text: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.title_text)
val android.app.Activity.search: android.widget.EditText get() = findViewById(R.id.search)
