// Stand-in for the kotlinx.android.synthetic accessors of layout activity_main (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_main

import com.mirelor.R

/**
 * Each read searches the view tree again, where the plugin caches found views per Activity. The
 * type here is a hand-written cast, not read from the layout.
 */
val android.app.Activity.addEsimPlan: android.widget.TextView get() = findViewById(R.id.addEsimPlan)
val android.app.Activity.addPlan: android.widget.TextView get() = findViewById(R.id.addPlan)
val android.app.Activity.deleteAccount: android.widget.TextView get() = findViewById(R.id.deleteAccount)
val android.app.Activity.device: com.mirelor.widget.MyTextView get() = findViewById(R.id.device)
val android.app.Activity.drawerLayout: androidx.drawerlayout.widget.DrawerLayout get() = findViewById(R.id.drawerLayout)
val android.app.Activity.feedback: com.mirelor.widget.MyTextView get() = findViewById(R.id.feedback)
val android.app.Activity.inviteCode: com.coorchice.library.SuperTextView get() = findViewById(R.id.inviteCode)
val android.app.Activity.inviteCode_holder: android.widget.LinearLayout get() = findViewById(R.id.inviteCode_holder)
val android.app.Activity.inviteFriend: com.mirelor.widget.MyTextView get() = findViewById(R.id.inviteFriend)
val android.app.Activity.inviteFriend_holder: android.widget.LinearLayout get() = findViewById(R.id.inviteFriend_holder)
val android.app.Activity.logoutOrIn: android.widget.TextView get() = findViewById(R.id.logoutOrIn)
val android.app.Activity.nav_addBalance: android.widget.TextView get() = findViewById(R.id.nav_addBalance)
val android.app.Activity.nav_balance: android.widget.TextView get() = findViewById(R.id.nav_balance)
val android.app.Activity.nav_phone_number: android.widget.TextView get() = findViewById(R.id.nav_phone_number)
val android.app.Activity.privacy: com.mirelor.widget.MyTextView get() = findViewById(R.id.privacy)
