// Stand-in for the kotlinx.android.synthetic accessors of layout activity_update_your_profile (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_update_your_profile

import com.mirelor.R

/**
 * Each property throws on read if its id is absent from the current content view. It also does a
 * fresh lookup every time instead of using the plugin's cached one.
 */
val android.app.Activity.etAddressLine: android.widget.EditText get() = findViewById(R.id.etAddressLine)
val android.app.Activity.etCity: android.widget.EditText get() = findViewById(R.id.etCity)
val android.app.Activity.etFirstName: android.widget.EditText get() = findViewById(R.id.etFirstName)
val android.app.Activity.etLastName: android.widget.EditText get() = findViewById(R.id.etLastName)
val android.app.Activity.etPostalCode: android.widget.EditText get() = findViewById(R.id.etPostalCode)
val android.app.Activity.etStateProvince: android.widget.EditText get() = findViewById(R.id.etStateProvince)
val android.app.Activity.iv_tip: android.widget.ImageView get() = findViewById(R.id.iv_tip)
val android.app.Activity.provideCompletedProfileTip: android.widget.TextView get() = findViewById(R.id.provideCompletedProfileTip)
val android.app.Activity.rlCountryRegion: android.widget.TextView get() = findViewById(R.id.rlCountryRegion)
val android.app.Activity.rlTip: android.widget.LinearLayout get() = findViewById(R.id.rlTip)
val android.app.Activity.rlTip2: android.widget.TextView get() = findViewById(R.id.rlTip2)
val android.app.Activity.save: com.mirelor.widget.MyTextView get() = findViewById(R.id.save)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.tvCountryRegion: android.widget.TextView get() = findViewById(R.id.tvCountryRegion)
val android.app.Activity.tvTip2: android.widget.TextView get() = findViewById(R.id.tvTip2)
val android.app.Activity.tv_tip: android.widget.TextView get() = findViewById(R.id.tv_tip)
