// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_verify_code (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_verify_code

import com.mirelor.R

/**
 * These getters look the view up anew on each read through requireView(), which throws without a
 * fragment view; the plugin's accessors keep a cache and give null there.
 */
val androidx.fragment.app.Fragment.content: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.content)
val androidx.fragment.app.Fragment.editText: android.widget.EditText get() = requireView().findViewById(R.id.editText)
val androidx.fragment.app.Fragment.next: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.next)
val androidx.fragment.app.Fragment.nextVoice: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.nextVoice)
val androidx.fragment.app.Fragment.phoneVerifyMethod: android.widget.LinearLayout get() = requireView().findViewById(R.id.phoneVerifyMethod)
val androidx.fragment.app.Fragment.selectCountryHolder: android.widget.LinearLayout get() = requireView().findViewById(R.id.selectCountryHolder)
val androidx.fragment.app.Fragment.tag1: com.mirelor.widget.MyTextView get() = requireView().findViewById(R.id.tag1)
val androidx.fragment.app.Fragment.tag2: com.mirelor.widget.MyTextView get() = requireView().findViewById(R.id.tag2)
val androidx.fragment.app.Fragment.title: android.widget.TextView get() = requireView().findViewById(R.id.title)
