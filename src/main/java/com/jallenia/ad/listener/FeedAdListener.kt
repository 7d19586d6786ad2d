/*
 * Callback contract for native feed ads that builds on the common listener; every method has an
 * empty default body, so implementers override only the events they need.
 */
package com.jallenia.ad.listener

import android.view.View
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd

interface FeedAdListener : ICommonAdListener {
    /**
     * 广告渲染失败
     */
    fun onRenderFail(view: View?) {}

    /**
     * 广告渲染成功
     */
    fun onRenderSuccess(adView: View) {}

    /**
     * 关闭广告
     */
    fun onDislike() {}

    /**
     * 原生广告加载失败
     */
    fun onAdLoadedFail() {}

    /**
     *广告展示回调
     */
    fun onAdShow() {}

    /**
     * 广告点击回调
     */
    fun onAdClick() {}

    /**
     * Hands over the loaded GMNativeAd object itself.
     */
    fun onSingleLoaded(ad: GMNativeAd) {}
}
