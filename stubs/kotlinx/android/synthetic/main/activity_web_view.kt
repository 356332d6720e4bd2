// Stand-in for the kotlinx.android.synthetic accessors of layout activity_web_view (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_web_view

import com.mirelor.R

val android.app.Activity.info: android.webkit.WebView get() = findViewById(R.id.info)
val android.app.Activity.menu_right: com.mirelor.widget.MyTextView get() = findViewById(R.id.menu_right)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
