// Stand-in for the kotlinx.android.synthetic accessors of layout item_rates_result (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.item_rates_result.view

import com.mirelor.R

val android.view.View.destination: android.widget.TextView get() = findViewById(R.id.destination)
val android.view.View.economic: android.widget.TextView get() = findViewById(R.id.economic)
val android.view.View.prefix: android.widget.TextView get() = findViewById(R.id.prefix)
val android.view.View.standard: android.widget.TextView get() = findViewById(R.id.standard)
