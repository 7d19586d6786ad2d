/*
 * Forwards every full-screen interstitial callback it overrides from the ad SDK's listener type to
 * the app's own listener, calling the matching method with nothing filtered or reordered.
 */
package com.jallenia.ad.util

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.jallenia.ad.listener.InterstitialFullAdListener

/**
 * Wraps an InterstitialFullAdListener as the SDK's GMInterstitialFullAdListener
 */
object AdaptUtil {
    /**
     * Each call returns a new adapter holding the given listener, so adapting one listener twice
     * gives two separate objects.
     */
    fun adapt(listener: InterstitialFullAdListener): GMInterstitialFullAdListener = object : GMInterstitialFullAdListener {
        override fun onAdLeftApplication() {
            listener.onAdLeftApplication()
        }

        override fun onAdOpened() {
            listener.onAdOpened()
        }

        override fun onInterstitialFullClick() {
            listener.onInterstitialFullClick()
        }

        override fun onInterstitialFullClosed() {
            listener.onInterstitialFullClosed()
        }

        override fun onInterstitialFullShow() {
            listener.onInterstitialFullShow()
        }

        // The SDK's AdError reaches the app listener unchanged.
        override fun onInterstitialFullShowFail(adError: AdError) {
            listener.onInterstitialFullShowFail(adError)
        }

        // The RewardItem is dropped because the app listener's onRewardVerify takes no arguments,
        // so nothing from the item reaches it.
        override fun onRewardVerify(rewardItem: RewardItem) {
            listener.onRewardVerify()
        }

        override fun onSkippedVideo() {
            listener.onSkippedVideo()
        }

        override fun onVideoComplete() {
            listener.onVideoComplete()
        }

        override fun onVideoError() {
            listener.onVideoError()
        }

    }
}
