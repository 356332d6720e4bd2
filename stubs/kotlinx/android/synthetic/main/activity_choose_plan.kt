// Stand-in for the kotlinx.android.synthetic accessors of layout activity_choose_plan (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_choose_plan

import com.mirelor.R

val android.app.Activity.ll_index: android.widget.LinearLayout get() = findViewById(R.id.ll_index)
val android.app.Activity.subscribe: com.mirelor.widget.MyTextView get() = findViewById(R.id.subscribe)
val android.app.Activity.titleBar: com.coorchice.library.SuperTextView get() = findViewById(R.id.titleBar)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.viewPager: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.viewPager)
