package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.MessageDialogBuilder
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.SectionIndexer
import recyclerbase.BaseViewHolder

/**
 * A contact of the indexed (lettered) cloud list: the name, and when tapped its numbers below it.
 * A long press offers edit and delete through the indexer.
 */
class LetterViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    /** The side bar the list belongs to: told which row was picked. */
    interface SideBarListener {
        fun onPositionSelected(position: Int)
        fun getSideBar(): AccountInfoCallback?
    }

    private var expanded = false

    fun bind(contact: ContactEntity, listener: SideBarListener?, position: Int, indexer: SectionIndexer<ContactEntity>) {
        val row = view.findViewById<OperationHolder>(R.id.contact)
        val list = view.findViewById<LinearLayout>(R.id.list)
        row.text = contact.name
        list.removeAllViews()
        if (expanded) {
            for (phone in contact.phoneList) {
                list.addView(TextView(activity).apply { text = if (phone.telCode.isEmpty()) phone.phone else "+${phone.telCode} ${phone.phone}"; setPadding(48, 12, 12, 12) })
            }
        }
        row.setOnClickListener {
            expanded = !expanded
            listener?.onPositionSelected(position)
        }
        row.setOnLongClickListener {
            MessageDialogBuilder(activity).setTitle(contact.name)
                .setPositiveButton(R.string.contact_edit) { dialog, _ -> dialog.dismiss(); indexer.onEdit(position, contact) }
                .setNegativeButton(R.string.contact_delete) { dialog, _ -> dialog.dismiss(); indexer.onDelete(position, contact) }
                .setCancelable(true).create().show()
            true
        }
    }

    companion object {
        fun create(activity: BaseActivity): LetterViewHolder =
            LetterViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_contact, null))
    }
}
