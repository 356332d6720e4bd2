// Stand-in for the kotlinx.android.synthetic accessors of layout activity_register_old (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.activity_register_old

import com.mirelor.R

/**
 * A view missing from the current content view makes the getter itself throw NullPointerException,
 * because its type is non-null. With the plugin the null comes back and fails only where it is
 * used.
 */
val android.app.Activity.content: android.widget.TextView get() = findViewById(R.id.content)
val android.app.Activity.countryRegion: com.mirelor.widget.MyTextView get() = findViewById(R.id.countryRegion)
val android.app.Activity.emailUnderline: android.widget.TextView get() = findViewById(R.id.emailUnderline)
val android.app.Activity.etEmail: android.widget.EditText get() = findViewById(R.id.etEmail)
val android.app.Activity.etPhone: android.widget.EditText get() = findViewById(R.id.etPhone)
val android.app.Activity.indicator: android.widget.LinearLayout get() = findViewById(R.id.indicator)
val android.app.Activity.ll_email: android.widget.LinearLayout get() = findViewById(R.id.ll_email)
val android.app.Activity.ll_phone: android.widget.LinearLayout get() = findViewById(R.id.ll_phone)
val android.app.Activity.ll_verification: android.widget.LinearLayout get() = findViewById(R.id.ll_verification)
val android.app.Activity.login: com.coorchice.library.SuperTextView get() = findViewById(R.id.login)
val android.app.Activity.loginText: android.widget.TextView get() = findViewById(R.id.loginText)
val android.app.Activity.phoneUnderline: android.widget.TextView get() = findViewById(R.id.phoneUnderline)
val android.app.Activity.rb_sms: android.widget.RadioButton get() = findViewById(R.id.rb_sms)
val android.app.Activity.rb_voice_mail: android.widget.RadioButton get() = findViewById(R.id.rb_voice_mail)
val android.app.Activity.rg_mode: android.widget.RadioGroup get() = findViewById(R.id.rg_mode)
val android.app.Activity.rl_email: android.widget.RelativeLayout get() = findViewById(R.id.rl_email)
val android.app.Activity.rl_phoneNumber: android.widget.RelativeLayout get() = findViewById(R.id.rl_phoneNumber)
val android.app.Activity.timer: android.widget.TextView get() = findViewById(R.id.timer)
val android.app.Activity.title_text: com.coorchice.library.SuperTextView get() = findViewById(R.id.title_text)
val android.app.Activity.tv_sms: android.widget.TextView get() = findViewById(R.id.tv_sms)
val android.app.Activity.tv_voice_mail: android.widget.TextView get() = findViewById(R.id.tv_voice_mail)
val android.app.Activity.webView: android.webkit.WebView get() = findViewById(R.id.webView)
