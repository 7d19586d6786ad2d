/*
 * Decides where one feed ad comes from. It fails early when ads are switched off, when no feed id
 * is configured or when the mediation config has not loaded. Next it takes the head of the shared
 * DelegateFeed queue if one is cached. Otherwise it stops once the shared request counter reaches
 * reqMax, or else makes a fresh request. The cached and fresh paths both end in
 * tryPopAndPreloadNext with the caller's preload flags.
 */
package com.jallenia.ad.delegate

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.LogUtil

internal class DelegateFeedLoadBlock(
    private val listener: FeedAdListener?,
    private val isPreload: Boolean,
    private val feed: DelegateFeed,
    private val activity: FragmentActivity,
    private val group: ViewGroup?,
    private val preloadNext: Boolean
) {
    suspend operator fun invoke(): GMNativeAd? {
        val isShowAd = SQAdManager.isShowAd() && SQAdManager.adConfig.feed.id.isNotEmpty()
        val isCfgLoaded = GMMediationAdSdk.configLoadSuccess()

        if (!(isShowAd && isCfgLoaded)) {
            LogUtil.e(
                "SQAd.feed",
                "load failed isShowAd?$isShowAd,cfgLoaded?$isCfgLoaded"
            )
            listener?.onAdLoadedFail()
            return null
        }

        // peek leaves the ad in the shared queue, so this reference is captured before
        // tryPopAndPreloadNext runs.
        val peek: GMNativeAd? = DelegateFeed.sQueue.peek()
        if (peek != null) {
            LogUtil.i("SQAd.feed", "load got cached, isPreload?$isPreload")
            feed.tryPopAndPreloadNext(
                activity = activity,
                adContainer = group,
                listener = listener,
                isPreload = isPreload,
                preloadNext = preloadNext,
            )
            listener?.onAdPeekFromPool()
            return peek
        }

        val maxReq = SQAdManager.adConfig.feed.reqMax
        // 是否超出请求最大值
        val isReqError = DelegateFeed.sReqCnt.get() >= maxReq
        if (isReqError) {
            LogUtil.e("SQAd.feed", "load request failed ${DelegateFeed.sReqCnt.get()} gt $maxReq")
            listener?.onRequestExceedLimit(maxReq)
            return null
        }

        val ret = feed.request(activity, group, listener)
        // A null result skips tryPopAndPreloadNext, so a failed request starts no further loading.
        if (ret != null) {
            feed.tryPopAndPreloadNext(
                activity = activity,
                adContainer = group,
                listener = listener,
                isPreload = isPreload,
                preloadNext = preloadNext,
            )
        }
        return ret
    }
}
