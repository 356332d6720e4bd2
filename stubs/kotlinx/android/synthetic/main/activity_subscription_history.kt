// Stand-in for the kotlinx.android.synthetic accessors of layout activity_subscription_history (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_subscription_history

import com.mirelor.R

val android.app.Activity.phoneNumber: com.coorchice.library.SuperTextView get() = findViewById(R.id.phoneNumber)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.verification: com.coorchice.library.SuperTextView get() = findViewById(R.id.verification)
val android.app.Activity.viewPager: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.viewPager)
