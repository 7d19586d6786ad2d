/*
 * Forwards to android.util.Log. Only the one-argument e uses the fixed tag "SQAd"; the rest take
 * the caller's tag.
 */
package com.jallenia.ad.util

import android.util.Log

object LogUtil {
    private const val TAG = "SQAd"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
