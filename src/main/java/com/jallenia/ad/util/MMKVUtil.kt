/*
 * Every call reopens the "sq_ad" file through SQAdManager.app, so init must come first.
 */
package com.jallenia.ad.util

import android.content.Context
import com.jallenia.ad.SQAdManager

/**
 * Key-value storage of the library, kept in the app's SharedPreferences. A value is read with the
 * type of its default.
 */
object MMKVUtil {
    private val prefs get() = SQAdManager.app.getSharedPreferences("sq_ad", Context.MODE_PRIVATE)

    /**
     * Types other than Int and Boolean are stored as text, and a null value removes the key, as
     * putString with null does.
     */
    fun save(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    /**
     * The default must match the saved type: after save("n", 5), get("n", 0) gives 5, while
     * get("n") throws ClassCastException.
     */
    fun get(key: String, default: Any = ""): Any = when (default) {
        is Int -> prefs.getInt(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> prefs.getString(key, default.toString()) ?: default
    }
}
