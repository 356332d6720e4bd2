// Stand-in for the kotlinx.android.synthetic accessors of layout third_activity_validate (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.third_activity_validate

import com.mirelor.R

val android.app.Activity.code1: com.coorchice.library.SuperTextView get() = findViewById(R.id.code1)
val android.app.Activity.code2: com.coorchice.library.SuperTextView get() = findViewById(R.id.code2)
val android.app.Activity.code3: com.coorchice.library.SuperTextView get() = findViewById(R.id.code3)
val android.app.Activity.code4: com.coorchice.library.SuperTextView get() = findViewById(R.id.code4)
val android.app.Activity.editText: android.widget.EditText get() = findViewById(R.id.editText)
val android.app.Activity.user: android.widget.TextView get() = findViewById(R.id.user)
