package com.mirelor.widget;

/** Edit and delete requests from an indexed list's rows. */
public interface SectionIndexer<T> {
    void onDelete(int position, T item);

    void onEdit(int position, T item);
}
