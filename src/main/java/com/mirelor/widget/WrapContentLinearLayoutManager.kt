package com.mirelor.widget

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical LinearLayoutManager that survives a layout pass run while the adapter's data has
 * changed without a notify call (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException):
 * the pass is dropped and the next notify lays the list out again.
 */
open class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("WrapContentLinearLM", e)
        }
    }
}
