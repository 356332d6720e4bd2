// Stand-in for the kotlinx.android.synthetic accessors of layout activity_update_num_set_account (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_update_num_set_account

import com.mirelor.R

val android.app.Activity.setAccount: com.coorchice.library.SuperTextView get() = findViewById(R.id.setAccount)
val android.app.Activity.updateNum: com.coorchice.library.SuperTextView get() = findViewById(R.id.updateNum)
val android.app.Activity.viewPager: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.viewPager)
