// Stand-in for the kotlinx.android.synthetic accessors of layout activity_cloud_contact_exist_new (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_cloud_contact_exist_new

import com.mirelor.R

val android.app.Activity.cloudRecyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.cloudRecyclerView)
val android.app.Activity.indexBarView: com.mirelor.widget.BarIndexView get() = findViewById(R.id.indexBarView)
val android.app.Activity.search: android.widget.EditText get() = findViewById(R.id.search)
