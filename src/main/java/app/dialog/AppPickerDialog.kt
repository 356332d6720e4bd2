/*
 * Builds a bottom dialog whose only content is a vertical list of the given apps, with AppAdapter
 * rendering the rows and receiving the callback.
 */
package app.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.been.App
import com.mirelor.ui.adapter.AppAdapter
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.WrapContentLinearLayoutManager

/** Lists apps by name; a tap hands the app to the callback, which dismisses the dialog. */
class AppPickerDialog(
    private val activity: BaseActivity,
    private val apps: List<App>,
    private val callback: ResultCallback<App>
) {
    /**
     * Each call makes a new dialog and list, and returns the dialog without showing it.
     */
    fun createDialog(): BottomDialog {
        val dialog = BottomDialog(activity)
        val list = RecyclerView(activity)
        list.layoutManager = WrapContentLinearLayoutManager(activity)
        list.adapter = AppAdapter(activity, apps, callback)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list is full width and as tall as
        // its rows.
        dialog.setContentView(list, ViewGroup.LayoutParams(-1, -2))
        return dialog
    }
}
