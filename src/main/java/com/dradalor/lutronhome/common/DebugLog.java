/*
 * Shared logger that writes an exception and its stack trace to the Android error log under the
 * DebugLog tag.
 */
package com.dradalor.lutronhome.common;

import android.util.Log;

public class DebugLog {
    private static final DebugLog INSTANCE = new DebugLog();

    public static DebugLog getInstance() {
        return INSTANCE;
    }

    public void logException(Exception e) {
        Log.e("DebugLog", e.toString(), e);
    }
}
