package com.jallenia.ad.listener

/**
 * Callbacks shared by every ad type, each with an empty default.
 */
interface ICommonAdListener {
    /**
     * 从预加载池取到广告
     */
    fun onAdPeekFromPool() {}

    /**
     * 同时请求数已达上限
     */
    fun onRequestExceedLimit(limit: Int) {}

    /**
     * 发起请求前，reqNo 为含本次在内的请求数
     */
    fun onBeforeAdRequest(reqNo: Int) {}
}
