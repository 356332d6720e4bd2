/*
 * Serves a fixed list to a wheel picker by index and throws ArrayIndexOutOfBoundsException for any
 * index outside 0 until size.
 */
package com.mirelor.ui.adapter

import wheel.WheelAdapter

class ListWheelAdapter<T>(items: List<T>) : WheelAdapter<T> {
    private val items: List<T>

    init {
        this.items = items
    }

    override fun size() = items.size

    override fun getItem(index: Int): T {
        if (index >= 0 && index < items.size) {
            return items[index]
        }
        throw ArrayIndexOutOfBoundsException(index)
    }
}
