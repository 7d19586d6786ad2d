/*
 * Each call returns a new Handler bound to the main-thread Looper.
 */
package com.jallenia.ad

import android.os.Handler
import android.os.Looper

object SQAdBridgeMHandler2 : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
