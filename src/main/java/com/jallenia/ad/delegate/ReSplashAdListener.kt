/*
 * Handles the events of a second splash ad attempt. A show runs onShow and then sets the
 * caller-owned isShowSucceed flag. Dismiss, skip, show failure and load failure each reset the
 * shared ReSplashHelper.isReSplash flag and then call onSplashAdFinished when it is non-null. Both
 * failure paths also set isShowSucceed to true. Load timeout only logs.
 */
package com.jallenia.ad.delegate

import com.bytedance.msdk.api.AdError
import com.jallenia.ad.listener.SplashAdListener
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.ReSplashHelper
import kotlin.jvm.internal.Ref

/**
 * Every outcome except timeout clears ReSplashHelper.isReSplash and calls onSplashAdFinished.
 * Nothing is retried here.
 */
class ReSplashAdListener(
    private val isShowSucceed: Ref.BooleanRef,
    private val onSplashAdFinished: (() -> Unit)?,
    private val onShow: () -> Unit,
) : SplashAdListener {
    /**
     * Timeout leaves isReSplash set and calls no finish callback, so a later event must end the
     * attempt.
     */
    override fun onAdLoadTimeout() {
        LogUtil.e("xcy-adEvent-reSplash-skipAdLoadTimeout")
    }

    override fun onAdDismiss() {
        LogUtil.d("SQAd.splash", "showSplashAd2 dismiss")
        LogUtil.e("xcy-adEvent-reSplash-skipAdDismiss")
        ReSplashHelper.isReSplash = false
        onSplashAdFinished?.invoke()
    }

    override fun onAdShow() {
        LogUtil.e("xcy-adEvent-reSplash-onShow")
        onShow()
        // The flag is set after onShow returns, so onShow still sees the earlier value.
        isShowSucceed.element = true
    }

    override fun onAdShowFail(adError: AdError) {
        LogUtil.e("SQAd.splash", "showSplashAd2 show failed $adError")
        LogUtil.e("xcy-adEvent-reSplash-skipAdShowFail")
        ReSplashHelper.isReSplash = false
        // The flag ends up true here although nothing was shown, so a true value does not by
        // itself mean an ad was displayed.
        isShowSucceed.element = true
        onSplashAdFinished?.invoke()
    }

    /** 跳过广告后回调 */
    override fun onAdSkip() {
        LogUtil.d("SQAd.splash", "showSplashAd2 skip")
        LogUtil.e("xcy-adEvent-reSplash-skip")
        ReSplashHelper.isReSplash = false
        onSplashAdFinished?.invoke()
    }

    override fun onSplashAdLoadFail(adError: AdError) {
        LogUtil.e("SQAd.splash", "showSplashAd2 load failed $adError")
        LogUtil.e("xcy-adEvent-reSplash-skipAdLoadFail")
        ReSplashHelper.isReSplash = false
        isShowSucceed.element = true
        onSplashAdFinished?.invoke()
    }
}
