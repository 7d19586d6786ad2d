/*
 * Drives the first splash attempt. Each outcome except load timeout calls
 * DelegateSplash.showSplashAd again with a tag value: 3 after a skip, 4 after a dismiss, 5 after a
 * load failure, or the original from after a show failure. Skip and dismiss share the caller's
 * isSkip reference, so only the first of them makes that call. Before a follow-up call, the
 * container is emptied only while splash.loadedSplashCount is below the configured
 * coldSplashAdMax. Load failures may raise that count and choose the delay of a retry that is
 * posted on splash.mHandler.
 */
package com.jallenia.ad.delegate

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bytedance.msdk.api.AdError
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.SplashAdListener
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import kotlin.jvm.internal.Ref

class SplashShowAdListener(
    private val splash: DelegateSplash,
    private val activity: FragmentActivity,
    private val adContainer: ViewGroup,
    private val onShow: () -> Unit,
    private val onSplashAdFinished: (() -> Unit)?,
    private val isSkip: Ref.BooleanRef,
    private val from: Int,
) : SplashAdListener {
    override fun onAdLoadTimeout() {
        LogUtil.e("xcy-adEvent-splash-skipAdLoadTimeout")
    }

    override fun onAdShow() {
        LogUtil.e("xcy-adEvent-splash-onShow")
        onShow()
    }

    override fun onAdSkip() {
        LogUtil.i("SQAd.splash", "showSplashAd skip")
        LogUtil.e("xcy-adEvent-splash-skip")
        if (!isSkip.element) {
            // With a count of 2 and a maximum of 3 the views are removed; at 3 or more the current
            // content stays in the container.
            if (splash.loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                adContainer.removeAllViews()
            }
            splash.showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 3)
        }
        // This is set after the check, so a dismiss that follows a skip, or a skip that follows a
        // dismiss, does not call showSplashAd a second time.
        isSkip.element = true
    }

    override fun onAdDismiss() {
        LogUtil.d("SQAd.splash", "showSplashAd dismiss")
        LogUtil.e("xcy-adEvent-splash-skipAdDismiss")
        if (!isSkip.element) {
            if (splash.loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                adContainer.removeAllViews()
            }
            splash.showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 4)
        }
        isSkip.element = true
    }

    override fun onAdShowFail(adError: AdError) {
        LogUtil.e("SQAd.splash", "showSplashAd show splash ad error: $adError")
        LogUtil.e("xcy-adEvent-splash-skipAdShowFail")
        // isSkip is checked but not set here, so a later skip or dismiss can still call
        // showSplashAd again.
        if (!isSkip.element) {
            if (splash.loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                adContainer.removeAllViews()
            }
            splash.showSplashAd(activity, adContainer, onShow, onSplashAdFinished, from)
        }
    }

    override fun onSplashAdLoadFail(adError: AdError) {
        LogUtil.e("xcy-adEvent-splash-skipAdLoadFail")
        LogUtil.e("SQAd.splash", "showSplashAd load splash ad error: $adError")
        // The default wait before a retry is 500 ms; the codes below can change it to 0.
        var delayTime = 500L
        when (adError.code) {
            // These codes count as a used load attempt and retry at once; any code not listed
            // leaves the count unchanged and waits 500 ms.
            10003, 20001, 40040, 40043 -> {
                splash.loadedSplashCount++
                delayTime = 0
            }
            20005 -> {
                // 首次出现只做记录，之后再出现则计入加载次数并立即重试
                if (MMKVUtil.get("firstSplashError", "") == "1") {
                    splash.loadedSplashCount++
                    delayTime = 0
                } else {
                    MMKVUtil.save("firstSplashError", "1")
                }
            }
        }
        LogUtil.e("SQAd.splash", "showSplashAd delay $delayTime try re-show after load failed")
        // Every load failure schedules another showSplashAd call with tag 5; this listener changes
        // only the counter and the delay.
        splash.mHandler.postDelayed({
            splash.showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 5)
        }, delayTime)
    }
}
