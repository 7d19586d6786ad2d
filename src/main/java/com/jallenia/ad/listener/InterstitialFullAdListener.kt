/*
 * Callbacks shared by interstitial and full-screen video. With empty defaults a caller overrides
 * only what it needs. adError is typed Any, so a handler must cast it to read it.
 */
package com.jallenia.ad.listener

/**
 * Callbacks of the interstitial and full-screen video ads, each with an empty default.
 */
interface InterstitialFullAdListener : ICommonAdListener {
    fun onInterstitialFullAdLoad() {}

    fun onInterstitialFullCached() {}

    fun onInterstitialFullLoadFail(adError: Any) {}

    fun onInterstitialFullShow() {}

    fun onInterstitialFullShowFail(adError: Any) {}

    fun onInterstitialFullClick() {}

    fun onInterstitialFullClosed() {}

    fun onVideoComplete() {}

    fun onVideoError() {}

    fun onSkippedVideo() {}

    fun onRewardVerify() {}

    fun onAdOpened() {}

    fun onAdLeftApplication() {}
}
