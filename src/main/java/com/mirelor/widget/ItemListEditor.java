package com.mirelor.widget;

/**
 * Lets a row change the list that holds it. Each list overrides only the edits it supports; the
 * others do nothing.
 */
public interface ItemListEditor<T> {
    default void insertItem(int index, T item) {
    }

    default void setItem(int index, T item) {
    }

    default void removeItem(int index, T item) {
    }

    default void onItemLongClick(int index, T item) {
    }
}
