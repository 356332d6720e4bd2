// Stand-in for SuperTextView's LogUtils (com.coorchice.library.utils; library not served).
package com.coorchice.library.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {}

    public static void i(String msg) { Log.i("SuperTextView", String.valueOf(msg)); }
}
