// Stand-in for the kotlinx.android.synthetic accessors of layout activity_cloud_contact_new_me (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_cloud_contact_new_me

import com.mirelor.R

val android.app.Activity.cancel: com.mirelor.widget.MyTextView get() = findViewById(R.id.cancel)
val android.app.Activity.etCompany: android.widget.EditText get() = findViewById(R.id.etCompany)
val android.app.Activity.etEmail: android.widget.EditText get() = findViewById(R.id.etEmail)
val android.app.Activity.etName: android.widget.EditText get() = findViewById(R.id.etName)
val android.app.Activity.etNote: android.widget.EditText get() = findViewById(R.id.etNote)
val android.app.Activity.phoneList: android.widget.LinearLayout get() = findViewById(R.id.phoneList)
val android.app.Activity.save: com.mirelor.widget.MyTextView get() = findViewById(R.id.save)
val android.app.Activity.title_top: com.mirelor.widget.MyTextView get() = findViewById(R.id.title_top)
