/*
 * Lambda creating a new Handler on the main thread's Looper per call.
 */
package com.jallenia.ad.delegate

import android.os.Handler
import android.os.Looper

internal val HandlerFactory = {
    Handler(Looper.getMainLooper())
}
