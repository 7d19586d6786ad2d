/*
 * Merges the SDK's interstitial listener with the common listener into one interface whose methods
 * all default to no-ops. It adds its own load success and load failure callbacks.
 */
package com.jallenia.ad.listener

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener

interface InterstitialAdListener : GMInterstitialAdListener, ICommonAdListener {
    /**
     * 插屏加载成功
     */
    fun onInterstitialLoaded(){}

    /**
     * 插屏加载失败
     */
    fun onInterstitialLoadFail(adError: AdError){}

    override fun onInterstitialShow() {}

    override fun onInterstitialAdClick() {}

    override fun onInterstitialClosed() {}

    override fun onAdOpened() {}

    override fun onAdLeftApplication() {}

    override fun onInterstitialShowFail(adError: AdError) {}
}
