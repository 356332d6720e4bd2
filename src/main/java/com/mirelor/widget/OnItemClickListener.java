package com.mirelor.widget;

/** Called with the item that was picked and its position in the list. */
public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
