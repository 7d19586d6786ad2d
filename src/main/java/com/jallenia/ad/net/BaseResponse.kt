package com.jallenia.ad.net

/**
 * 接口返回，code 为 200 时成功
 */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T)
