// Stand-in for the kotlinx.android.synthetic accessors of layout chat_activity (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.chat_activity

import com.mirelor.R

val android.app.Activity.back_button: com.coorchice.library.SuperTextView get() = findViewById(R.id.back_button)
val android.app.Activity.content: android.widget.FrameLayout get() = findViewById(R.id.content)
