/*
 * Hashes a string's bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.jallenia.ad.util

import java.security.MessageDigest

object Md5Util {
    fun md5(content: String): String {
        val instance = MessageDigest.getInstance("MD5")
        val digest = instance.digest(content.toByteArray())
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            var hex = Integer.toHexString(b.toInt())
            // toHexString gives one digit for 0 to 15 and eight for negative bytes (-1 gives
            // ffffffff); padding, then taking the last two characters, always yields exactly two.
            if (b < 0x10) hex = "0$hex"
            sb.append(hex.substring(hex.length - 2))
        }
        return sb.toString()
    }
}
