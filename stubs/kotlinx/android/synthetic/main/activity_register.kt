// Stand-in for the kotlinx.android.synthetic accessors of layout activity_register (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_register

import com.mirelor.R

/**
 * The types here are written by hand and cast at runtime, so a view that isn't of the declared
 * type throws ClassCastException on first read. The plugin takes its types from the layout.
 */
val android.app.Activity.content: com.coorchice.library.SuperTextView get() = findViewById(R.id.content)
val android.app.Activity.editText: android.widget.EditText get() = findViewById(R.id.editText)
val android.app.Activity.emailMethod: com.coorchice.library.SuperTextView get() = findViewById(R.id.emailMethod)
val android.app.Activity.emailVerifyMethod: android.widget.LinearLayout get() = findViewById(R.id.emailVerifyMethod)
val android.app.Activity.methodList: android.widget.LinearLayout get() = findViewById(R.id.methodList)
val android.app.Activity.next: com.coorchice.library.SuperTextView get() = findViewById(R.id.next)
val android.app.Activity.nextEmail: com.coorchice.library.SuperTextView get() = findViewById(R.id.nextEmail)
val android.app.Activity.nextVoice: com.coorchice.library.SuperTextView get() = findViewById(R.id.nextVoice)
val android.app.Activity.phoneMethod: com.coorchice.library.SuperTextView get() = findViewById(R.id.phoneMethod)
val android.app.Activity.phoneVerifyMethod: android.widget.LinearLayout get() = findViewById(R.id.phoneVerifyMethod)
val android.app.Activity.selectCountry: android.widget.FrameLayout get() = findViewById(R.id.selectCountry)
val android.app.Activity.selectCountryHolder: android.widget.LinearLayout get() = findViewById(R.id.selectCountryHolder)
val android.app.Activity.selectMethod: android.widget.FrameLayout get() = findViewById(R.id.selectMethod)
val android.app.Activity.selectMethodHolder: android.widget.LinearLayout get() = findViewById(R.id.selectMethodHolder)
val android.app.Activity.selectMethodTitle: android.widget.TextView get() = findViewById(R.id.selectMethodTitle)
val android.app.Activity.subTitle: com.coorchice.library.SuperTextView get() = findViewById(R.id.subTitle)
val android.app.Activity.tag1: com.mirelor.widget.MyTextView get() = findViewById(R.id.tag1)
val android.app.Activity.tag2: com.mirelor.widget.MyTextView get() = findViewById(R.id.tag2)
val android.app.Activity.tag3: com.mirelor.widget.MyTextView get() = findViewById(R.id.tag3)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.updatePhoneTitle: android.widget.TextView get() = findViewById(R.id.updatePhoneTitle)
val android.app.Activity.wv_sliding_bar: android.webkit.WebView get() = findViewById(R.id.wv_sliding_bar)
