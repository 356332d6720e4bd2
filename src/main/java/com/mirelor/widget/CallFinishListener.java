package com.mirelor.widget;

/** Told once a call has ended. */
public interface CallFinishListener {
    void onFinish();
}
