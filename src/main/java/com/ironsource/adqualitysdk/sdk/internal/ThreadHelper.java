/*
 * Posts each callback to the main looper's queue, so runOnMainThread returns at once and the
 * callback runs later, even when called on the main thread.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on Android's main thread
 */
public final class ThreadHelper {
private ThreadHelper() {
}

public static void runOnMainThread(final Callback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
            callback.run();
        }
    });
}
}
