/*
 * The outcome of a network call; because the class is sealed, a when over it needs no else branch.
 */
package com.jallenia.ad.net

sealed class Result<out T> {
    data class Success<T>(val data: T) : Result<T>()

    /** 服务端返回非 200 */
    data class Failure(val msg: String?) : Result<Nothing>()

    /** 请求未完成 */
    data class Error(val e: Throwable) : Result<Nothing>()
}
