// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_drawer_menu (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_drawer_menu.view

import com.mirelor.R

val android.view.View.addEsimDataPlanGotIt: android.widget.TextView get() = findViewById(R.id.addEsimDataPlanGotIt)
val android.view.View.introducingEsimDataGetIt: android.widget.TextView get() = findViewById(R.id.introducingEsimDataGetIt)
val android.view.View.introducingEsimDataHolder: android.widget.LinearLayout get() = findViewById(R.id.introducingEsimDataHolder)
val android.view.View.noticeAddEsim: android.widget.LinearLayout get() = findViewById(R.id.noticeAddEsim)
val android.view.View.tabLayout: com.google.android.material.tabs.TabLayout get() = findViewById(R.id.tabLayout)
val android.view.View.viewPager: com.mirelor.widget.NoScrollViewPager get() = findViewById(R.id.viewPager)
