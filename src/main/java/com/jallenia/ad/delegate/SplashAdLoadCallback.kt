package com.jallenia.ad.delegate

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.jallenia.ad.listener.SplashAdListener
import com.jallenia.ad.util.LogUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * An internal Splash Load [GMSplashAdLoadCallback] that resumes the calling coroutine.
 *
 * @param ad The [GMSplashAd] to load.
 */
internal class SplashAdLoadCallback(
        private val listener: SplashAdListener?,
        private val continuation: Continuation<GMSplashAd?>,
        private val ad: GMSplashAd,
) : GMSplashAdLoadCallback {

    /**
     * Called when splash ad loading is failed.
     * @param err
     */
    override fun onSplashAdLoadFail(err: AdError) {
        LogUtil.e("SQAd.splash", "onSplashAdLoadFail: $err")
        listener?.onSplashAdLoadFail(err)
        // Null tells the suspended loader that loading failed; a continuation may be resumed only
        // once.
        continuation.resume(null)

    }

    /**
     * Called when splash ad loading succeeds.
     */
    override fun onSplashAdLoadSuccess() {
        LogUtil.i("SQAd.splash", "onSplashAdLoadSuccess")
        listener?.onSplashAdLoadSuccess()
        // Resumes with the same ad object that was passed in, now loaded.
        continuation.resume(ad)
    }

    /**
     * Timeout is a no-op, so the coroutine resumes only through the fail or success callbacks.
     */
    @Deprecated("Deprecated in Java")
    override fun onAdLoadTimeout() {

    }
}
