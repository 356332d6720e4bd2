/*
 * Shows a bottom dialog with a searchable country list, where CountryListAdapter hands the tapped
 * CountryEntity to a ResultCallback. Typing in the keyword field filters countries by a
 * case-insensitive substring match on name and pushes the result into the adapter. Clearing the
 * field restores the full list.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryEntity
import com.mirelor.ui.adapter.CountryListAdapter
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager
import com.mirelor.utils.FormatUtils as StringUtils
import java.util.Locale

/**
 * 国家选择对话框
 * @param context 上下文
 * @param countries 国家列表
 * @param onClickCallback 回调
 */
class CountryPickerDialog(
    private val context: Context,
    private var countries: List<CountryEntity>,
    onClickCallback: ResultCallback<CountryEntity>
) {
    /**
     * Assigned in buildDialog after the text watcher is registered. The watcher only reads it on
     * later edits, by which time it is set.
     */
    private lateinit var adapter: CountryListAdapter
    private var callback: ResultCallback<CountryEntity>

    init {
        callback = onClickCallback
    }

    /**
     * 构建对话框
     */
    fun buildDialog(): BottomDialog {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = BottomDialog(context, R.style.theme_popup_dialog)
        val view = inflater.inflate(R.layout.dialog_country_picker, null)
        val etKeyWord = view.findViewById<EditText>(R.id.et_key)
        // Upper-casing both sides with the default locale makes the match case-insensitive, so
        // typing "ger" matches a name containing "Ger". Each edit filters the full countries list
        // rather than the previous result, so deleting characters widens the match again.
        etKeyWord.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("DefaultLocale")
            override fun afterTextChanged(s: Editable) {
                if (StringUtils.isNotEmpty(s.toString())) {
                    val list = mutableListOf<CountryEntity>()
                    for (country in countries) {
                        if (country.name
                                .uppercase(
                                    Locale.getDefault()
                                ).contains(
                                    s.toString().uppercase(Locale.getDefault())
                                )
                        ) {
                            list.add(country)
                        }
                    }
                    adapter.setCountries(list)
                } else {
                    adapter.setCountries(countries)
                }
            }
        })
        val rvCountry = view.findViewById<RecyclerView>(R.id.rv_country)
        // context must be a BaseActivity, or the cast throws ClassCastException. The callback goes
        // straight to the adapter, which handles item taps.
        adapter = CountryListAdapter((context as BaseActivity), countries, callback)
        rvCountry.layoutManager = WrapContentLinearLayoutManager(context)
        rvCountry.setHasFixedSize(true)
        rvCountry.adapter = adapter
        // WRAP_CONTENT height (-2) lets the dialog size itself to the list instead of filling the
        // screen.
        dialog.addContentView(view, ViewGroup.LayoutParams(-1, -2))
        return dialog
    }
}
