// Stand-in for the kotlinx.android.synthetic accessors of layout activity_phone_call (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_phone_call

import com.mirelor.R

/**
 * Each access repeats findViewById, where the plugin keeps a per-Activity cache of found views.
 */
val android.app.Activity.contact: com.mirelor.widget.OperationHolder get() = findViewById(R.id.contact)
val android.app.Activity.contactList: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.contactList)
val android.app.Activity.countryCode: android.widget.TextView get() = findViewById(R.id.countryCode)
val android.app.Activity.dialer: androidx.cardview.widget.CardView get() = findViewById(R.id.dialer)
val android.app.Activity.editText: com.mirelor.widget.PhoneEditText get() = findViewById(R.id.editText)
val android.app.Activity.hideDialer: android.widget.TextView get() = findViewById(R.id.hideDialer)
val android.app.Activity.keypad: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.keypad)
val android.app.Activity.phone_dialer: com.coorchice.library.SuperTextView get() = findViewById(R.id.phone_dialer)
val android.app.Activity.qRate: android.widget.TextView get() = findViewById(R.id.qRate)
val android.app.Activity.titleBar: com.coorchice.library.SuperTextView get() = findViewById(R.id.titleBar)
