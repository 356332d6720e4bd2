/*
 * Each test gets a fresh instance, so the fields build a new two-item inner adapter, a wrapper
 * with one header above it, and a parent frame for created views. The list tests go only through
 * the wrapper, where the header takes position 0 and each inner row moves down by one. The dialer
 * test builds its own field.
 */
package com.mirelor.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import recycler.BaseListAdapter
import recycler.ItemBinder
import recycler.ViewHolder
import wrapper.HeaderFooterWrapper

/** List bases (header positions, binder choice, change notices) and the dialer's number field. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context)

    /**
     * Claims items that start with prefix and writes "prefix:item" into the stock row's text. An
     * empty prefix matches every string, since startsWith("") is always true.
     */
    private fun binder(prefix: String) = object : ItemBinder<String>() {
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun matches(item: String, position: Int) = item.startsWith(prefix)
        override fun bind(holder: ViewHolder, item: String, position: Int) {
            holder.getView<TextView>(android.R.id.text1).text = "$prefix:$item"
        }
    }

    private val items = arrayListOf("a1", "b1")
    /**
     * Binder order decides the view type: "a1" matches binder("a") first, and "b1" falls through
     * to the catch-all binder("") added by call, which is type 1.
     */
    private val inner = BaseListAdapter(context, items).addItemBinder(binder("a")).call(binder(""))
    private val header = View(context)
    private val wrapper = HeaderFooterWrapper<Any>(inner).apply { addHeaderView(header) }

    @Test
    fun rowsAfterTheHeaderAreTheInnerAdaptersShiftedByOne() {
        // One header plus the two items gives 3.
        assertEquals(3, wrapper.itemCount)
        assertSame(header, wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(0)).itemView)
        // "b1" fails the first binder, so the catch-all second one shows it.
        assertEquals(1, wrapper.getItemViewType(2))
        val holder = wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(2))
        wrapper.onBindViewHolder(holder, 2)
        // The empty prefix of the catch-all binder gives the leading colon.
        assertEquals(":b1", (holder.itemView as TextView).text.toString())
    }

    @Test
    fun innerInsertsReachTheListAtTheShiftedPosition() {
        val inserted = ArrayList<Int>()
        wrapper.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted += listOf(positionStart, itemCount)
            }
        })
        // The item is added before the inner notice, so the counts agree. The wrapper passes inner
        // position 2 on as 3, one past the header, with the count of 1 unchanged.
        items.add("a2")
        inner.notifyItemRangeInserted(2, 1)
        assertEquals(listOf(3, 1), inserted)
    }

    @Test
    fun dialerFieldEditsAtTheCursorAndReportsAClearedField() {
        val field = PhoneEditText(context)
        val changes = ArrayList<String>()
        var cleared = 0
        field.setOnNumberChangedListener(object : PhoneEditText.OnNumberChangedListener {
            override fun onNumberChanged(number: String) { changes += number }
            override fun clear() { cleared++ }
        })
        field.setPhoneText("+1 (555) 12")
        field.setSelection(2)
        field.appendDigit(9)
        assertEquals("+19 (555) 12", field.text.toString())
        // Spaces and brackets are dropped and the plus sign is kept, so the digits 1, 9, 5, 5, 5,
        // 1, 2 follow it.
        assertEquals("+1955512", field.phoneNumber)
        // After the insert the cursor sits after the 9, at index 3. The three deletions remove 9,
        // 1 and + in turn, so deleting works backward from the cursor rather than from the end of
        // the text.
        field.deleteLastChar()
        field.deleteLastChar()
        field.deleteLastChar()
        assertEquals(" (555) 12", field.text.toString())
        // Emptying the field calls clear once and also reports the empty number to
        // onNumberChanged.
        field.setPhoneText("")
        assertEquals(1, cleared)
        assertEquals("", changes.last())
    }
}
