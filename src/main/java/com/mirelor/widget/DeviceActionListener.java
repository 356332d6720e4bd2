package com.mirelor.widget;

/** Actions on one row of a list (long press, removal); each defaults to nothing. */
public interface DeviceActionListener<T> {
    default void onItemLongClick(int index, T item) {
    }

    default void onItemRemoved(int index, T item) {
    }
}
