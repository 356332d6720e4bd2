// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_contact (the kotlin-android-extensions
// plugin can't be had): each property is a findViewById of that id.
package kotlinx.android.synthetic.main.fragment_contact

import com.mirelor.R

val androidx.fragment.app.Fragment.contactList: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.contactList)
val androidx.fragment.app.Fragment.countryCode: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.countryCode)
val androidx.fragment.app.Fragment.dialer: androidx.cardview.widget.CardView get() = requireView().findViewById(R.id.dialer)
val androidx.fragment.app.Fragment.editText: com.mirelor.widget.PhoneEditText get() = requireView().findViewById(R.id.editText)
val androidx.fragment.app.Fragment.hideDialer: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.hideDialer)
val androidx.fragment.app.Fragment.keypad: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.keypad)
val androidx.fragment.app.Fragment.qRate: com.coorchice.library.SuperTextView get() = requireView().findViewById(R.id.qRate)
