// Stand-in for the kotlinx.android.synthetic accessors of layout activity_send_message (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_send_message

import com.mirelor.R

/**
 * Only an Activity receiver is declared here, while the plugin also lets a Fragment use these
 * names.
 */
val android.app.Activity.contact: com.coorchice.library.SuperTextView get() = findViewById(R.id.contact)
val android.app.Activity.contactHolder: android.widget.LinearLayout get() = findViewById(R.id.contactHolder)
val android.app.Activity.content: android.widget.TextView get() = findViewById(R.id.content)
val android.app.Activity.edit: android.widget.EditText get() = findViewById(R.id.edit)
val android.app.Activity.hostList: android.widget.LinearLayout get() = findViewById(R.id.hostList)
val android.app.Activity.hostNumber: android.widget.TextView get() = findViewById(R.id.hostNumber)
val android.app.Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val android.app.Activity.selectPhoto: android.widget.TextView get() = findViewById(R.id.selectPhoto)
val android.app.Activity.sendMessage: com.coorchice.library.SuperTextView get() = findViewById(R.id.sendMessage)
val android.app.Activity.telCode: android.widget.TextView get() = findViewById(R.id.telCode)
val android.app.Activity.text: android.widget.EditText get() = findViewById(R.id.text)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
