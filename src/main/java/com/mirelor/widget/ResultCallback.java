package com.mirelor.widget;

/** Hands a result back to whoever asked for it. */
public interface ResultCallback<T> {
    void onResult(T result);
}
