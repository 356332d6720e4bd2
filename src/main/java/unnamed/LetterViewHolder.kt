/*
 * Builds a cloud contact row with create. Each call to bind resets every listener and rebuilds the
 * number list, so a reused holder shows only its new contact.
 */
package unnamed

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AccountInfo
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.SectionIndexer
import recyclerbase.BaseViewHolder

/**
 * A cloud contact row: its name and numbers. Tapping a number hands it to the side bar's callback;
 * tapping the name edits the contact, and a long press deletes it.
 */
class LetterViewHolder(activity: BaseActivity, view: android.view.View) : BaseViewHolder(activity, view) {

    interface SideBarListener {
        fun onPositionSelected(position: Int)
        fun getSideBar(): AccountInfoCallback?
    }

    fun bind(entity: ContactEntity, sideBarListener: SideBarListener?, position: Int, indexer: SectionIndexer<ContactEntity>) {
        val name = view.findViewById<TextView>(R.id.name)
        name.text = entity.name
        name.setOnClickListener { indexer.onEdit(position, entity) }
        view.setOnLongClickListener {
            indexer.onDelete(position, entity)
            true
        }
        val list = view.findViewById<LinearLayout>(R.id.list)
        // Drops the number views from the contact shown before; without it a reused row keeps
        // adding numbers.
        list.removeAllViews()
        for (phoneInfo in entity.phoneList) {
            val phone = TextView(activity)
            phone.text = phoneInfo.phone
            phone.setOnClickListener {
                // The number with its telCode goes to the side bar first, then the row position
                // goes to the listener; a null listener or side bar skips that step.
                sideBarListener?.getSideBar()?.onAccountInfo(AccountInfo(phoneInfo.phone, phoneInfo.telCode))
                sideBarListener?.onPositionSelected(position)
            }
            list.addView(phone)
        }
    }

    companion object {
        /**
         * Inflated without a parent, so the size attributes of the layout root are not applied.
         */
        fun create(activity: BaseActivity): LetterViewHolder =
                LetterViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_cloud_contact, null))
    }
}
