// Stand-in for the kotlinx.android.synthetic accessors of layout plan_detail_activity (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.plan_detail_activity

import com.mirelor.R

val android.app.Activity.container: android.widget.LinearLayout get() = findViewById(R.id.container)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
