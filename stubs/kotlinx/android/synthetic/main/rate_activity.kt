// Stand-in for the kotlinx.android.synthetic accessors of layout rate_activity (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.rate_activity

import com.mirelor.R

val android.app.Activity.editText: android.widget.EditText get() = findViewById(R.id.editText)
val android.app.Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val android.app.Activity.selectCountry: com.coorchice.library.SuperTextView get() = findViewById(R.id.selectCountry)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
