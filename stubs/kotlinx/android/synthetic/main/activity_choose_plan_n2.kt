// Stand-in for the kotlinx.android.synthetic accessors of layout activity_choose_plan_n2 (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_choose_plan_n2

import com.mirelor.R

val android.app.Activity.bottom_bar: android.widget.RelativeLayout get() = findViewById(R.id.bottom_bar)
val android.app.Activity.check: com.coorchice.library.SuperTextView get() = findViewById(R.id.check)
val android.app.Activity.planName: android.widget.TextView get() = findViewById(R.id.planName)
val android.app.Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val android.app.Activity.subscribe: com.coorchice.library.SuperTextView get() = findViewById(R.id.subscribe)
val android.app.Activity.tip: android.widget.TextView get() = findViewById(R.id.tip)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
