// Stand-in for the kotlinx.android.synthetic accessors of layout activity_record_list (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_record_list

import com.mirelor.R

val android.app.Activity.endTime: android.widget.TextView get() = findViewById(R.id.endTime)
val android.app.Activity.play: com.coorchice.library.SuperTextView get() = findViewById(R.id.play)
val android.app.Activity.progress: android.widget.SeekBar get() = findViewById(R.id.progress)
val android.app.Activity.progressTime: android.widget.TextView get() = findViewById(R.id.progressTime)
val android.app.Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val android.app.Activity.title_brief: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_brief)
val android.app.Activity.title_name: android.widget.TextView get() = findViewById(R.id.title_name)
val android.app.Activity.title_phone: android.widget.TextView get() = findViewById(R.id.title_phone)
