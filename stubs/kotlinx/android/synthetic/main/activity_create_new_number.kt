// Stand-in for the kotlinx.android.synthetic accessors of layout activity_create_new_number (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_create_new_number

import com.mirelor.R

val android.app.Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val android.app.Activity.rl_tip: android.widget.LinearLayout get() = findViewById(R.id.rl_tip)
val android.app.Activity.subscribe: com.mirelor.widget.MyTextView get() = findViewById(R.id.subscribe)
val android.app.Activity.titleBar: com.coorchice.library.SuperTextView get() = findViewById(R.id.titleBar)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.toVerNum: android.widget.TextView get() = findViewById(R.id.toVerNum)
