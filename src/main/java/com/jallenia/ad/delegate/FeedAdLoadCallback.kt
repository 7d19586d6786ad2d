/*
 * Turns the mediation SDK's native-ad load callbacks into a coroutine result: each outcome
 * notifies the listener, then resumes the continuation with the first ad or null.
 */
package com.jallenia.ad.delegate

import android.graphics.Color
import android.widget.LinearLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.LogUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FeedAdLoadCallback(
    private val listener: FeedAdListener?,
    private val continuation: Continuation<GMNativeAd?>
) : GMNativeAdLoadCallback {

    override fun onAdLoaded(ads: List<GMNativeAd>) {
        if (ads.isEmpty()) {
            LogUtil.e("SQAd.feed", "request onAdLoaded Empty")

            listener?.onAdLoadedFail()
            continuation.resume(null)
            return
        }
        // Only the first ad is passed on; the rest of the list is not used here.
        val ad = ads[0]
        // The express view, when present, gets a white background and full-width, wrap-content
        // LinearLayout params before anyone receives the ad.
        ad.expressView?.setBackgroundColor(Color.WHITE)
        ad.expressView?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        listener?.onSingleLoaded(ad)
        LogUtil.i("SQAd.feed", "request onAdLoaded")

        continuation.resume(ad)
    }

    override fun onAdLoadedFail(adError: AdError) {
        // The SDK error is only logged; the listener and caller just learn of a failure through
        // null.
        LogUtil.e("SQAd.feed", "request onAdLoadedFail $adError")

        listener?.onAdLoadedFail()
        continuation.resume(null)
    }
}
