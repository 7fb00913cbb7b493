/*
 * Reports whether the calling thread is Android's main thread; threads without a looper give
 * false.
 */
package com.telvitor.groupmodel;

import android.os.Looper;

class ThreadUtil {
    static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
