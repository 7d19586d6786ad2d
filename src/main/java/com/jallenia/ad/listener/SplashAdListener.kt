/*
 * Merges the common listener with the SDK's splash show and load callbacks into one interface.
 * Every method defaults to an empty body, so one object can be passed for both loading and
 * display.
 */
package com.jallenia.ad.listener

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback

/**
 * 开屏广告
 */
interface SplashAdListener : ICommonAdListener, GMSplashAdListener, GMSplashAdLoadCallback {

    /**
     * 开屏广告结束
     */
    fun onSplashAdFinished() {}

    override fun onSplashAdLoadSuccess() {}

    override fun onSplashAdLoadFail(adError: AdError) {}

    @Deprecated("Deprecated in Java")
    override fun onAdLoadTimeout() {}

    override fun onAdShow() {}

    override fun onAdShowFail(adError: AdError) {}

    override fun onAdSkip() {}

    override fun onAdDismiss() {}

    override fun onAdClicked() {}

}
