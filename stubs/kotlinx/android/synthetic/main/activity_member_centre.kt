// Stand-in for the kotlinx.android.synthetic accessors of layout activity_member_centre (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_member_centre

import com.mirelor.R

/**
 * These accessors exist only for an Activity receiver, while the plugin gives the same import on a
 * Fragment too. Each read also repeats findViewById instead of using the plugin's cache.
 */
val android.app.Activity.amount: android.widget.TextView get() = findViewById(R.id.amount)
val android.app.Activity.benefits: com.coorchice.library.SuperTextView get() = findViewById(R.id.benefits)
val android.app.Activity.bottomGroup: android.widget.TextView get() = findViewById(R.id.bottomGroup)
val android.app.Activity.buy: android.widget.TextView get() = findViewById(R.id.buy)
val android.app.Activity.emailIcon: android.widget.ImageView get() = findViewById(R.id.emailIcon)
val android.app.Activity.expireDate: com.coorchice.library.SuperTextView get() = findViewById(R.id.expireDate)
val android.app.Activity.expireTip: android.widget.TextView get() = findViewById(R.id.expireTip)
val android.app.Activity.memberName: com.coorchice.library.SuperTextView get() = findViewById(R.id.memberName)
val android.app.Activity.nestedScrollView: androidx.core.widget.NestedScrollView get() = findViewById(R.id.nestedScrollView)
val android.app.Activity.phoneIcon: android.widget.ImageView get() = findViewById(R.id.phoneIcon)
val android.app.Activity.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.recyclerView)
val android.app.Activity.rent: com.mirelor.widget.MyTextView get() = findViewById(R.id.rent)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.validity: android.widget.TextView get() = findViewById(R.id.validity)
val android.app.Activity.vipState: android.widget.ImageView get() = findViewById(R.id.vipState)
