package com.mirelor.widget;

/** Called with the item that was picked. */
public interface OnItemClickListener2<T> {
    void onItemClick(T item);
}
