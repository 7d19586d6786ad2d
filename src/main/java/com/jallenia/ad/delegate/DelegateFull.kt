/*
 * Loads, pools and shows full-screen interstitial ads through the mediation SDK. showFullAd
 * launches load on the activity's lifecycle scope, and load either takes an ad from a shared queue
 * or calls request to fetch one. tryPopAndPreloadNext then removes the returned ad from the queue,
 * wraps the caller's listener so that showing reports eCPM, and launches a background request to
 * refill the pool. The queue and the pending-request counter live in the companion object, so
 * every instance shares them, and within this class only request adds ads to the queue.
 */
package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import b.d.a.k
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.InterstitialFullAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.AdaptUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 插屏广告代理类
 */
class DelegateFull {

    companion object {
        private const val TAG = "SQAd.full"
        /**
         * Counts loads still waiting for their callback, across all instances. It is incremented
         * just before loadAd and decremented after the callback resumes, so it caps concurrent
         * loads rather than total loads.
         */
        private val sReqCnt = AtomicInteger(0)

        /**
         * Holds loaded ads not yet handed out. request adds to it, and load and
         * tryPopAndPreloadNext remove from it.
         */
        private val sQueue = ConcurrentLinkedQueue<GMInterstitialFullAd>()

        /**
         * These are read once when the companion is initialised, so later changes to
         * SQAdManager.adConfig are not seen here.
         */
        private val poolMax = SQAdManager.adConfig.full.poolMax
        private val reqMax = SQAdManager.adConfig.full.reqMax
        private val adUnitId = SQAdManager.adConfig.full.id
        private val adSlot = AdUtil.getAdSlotInterstitialFull()
    }

    suspend fun load(
        activity: FragmentActivity,
        listener: InterstitialFullAdListener? = null
    ) = withContext(Dispatchers.IO) {

        // Both the global ad switch and a non-empty unit id are required. When the check fails,
        // the listener is told the ad closed, so the caller's close path still runs, and null is
        // returned.
        val isShowAd = SQAdManager.isShowAd() && adUnitId.isNotEmpty()
        val cfgLoaded = GMMediationAdSdk.configLoadSuccess()
        if (!(isShowAd && cfgLoaded)) {
            LogUtil.e(
                TAG,
                "load failed isShowAd?$isShowAd,cfgLoaded?$cfgLoaded"
            )
            LogUtil.e("xcy-adRequest-full")
            listener?.onInterstitialFullClosed()
            return@withContext null
        }
            LogUtil.e("xcy-poolCount-full:${sQueue.size}")
        // poll removes the head. If the pool is empty, request fetches an ad with the caller's
        // listener so that load failures reach it.
        val head = sQueue.poll()
        if (head == null) {
            return@withContext request(activity, false, listener)?.also {
                tryPopAndPreloadNext(activity, it, listener)
            }
        }

            LogUtil.e("xcy-adRequest-full")
        // On this pooled path, the listener gets onAdPeekFromPool instead of
        // onInterstitialFullAdLoad, so showFullAd's onLoaded does not fire.
        tryPopAndPreloadNext(activity, head, listener)
        listener?.onAdPeekFromPool()
        return@withContext head
    }
    private fun reportableBind(
        ad: GMInterstitialFullAd,
        listener: GMInterstitialFullAdListener
    ) {
        // Delegation forwards every callback to listener unchanged, except onInterstitialFullShow,
        // which reports first.
        ad.adInterstitialFullListener = object : GMInterstitialFullAdListener by listener {
            override fun onInterstitialFullShow() {
                ad.showEcpm?.let {
                    // The value goes through float and is truncated, so 12.7 becomes 12.
                    val ecpm = it.preEcpm.toFloat().toInt()
                    // The stored total, with a default of 0, plus this ecpm. For example, a stored
                    // 30 and an ecpm of 12 give 42.
                    val totalCpm = MMKVUtil.get("totalCpm", 0) as Int + ecpm
                    AdReportUtil.reportAdData(it.adNetworkPlatformId.toString(), "5", ecpm, totalCpm)
                }
                listener.onInterstitialFullShow()
            }
        }
    }

    private suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        ad: GMInterstitialFullAd,
        listener: InterstitialFullAdListener?
    ) {
        // Takes the ad the callers are about to return out of the pool, if load has not already.
        sQueue.remove(ad)
        listener?.apply {
            // The binding happens only when a listener is given, so an ad handed out without one
            // is not reported on show.
            reportableBind(ad, AdaptUtil.adapt(this))
        }
        // The refill runs on its own, without the caller's listener, so load returns at once.
        // request returns the current head while the pool is non-empty, so a new load starts only
        // once the pool has been emptied.
        if (sQueue.size < poolMax)
            activity.lifecycleScope.launch(Dispatchers.IO) { request(activity, true) }
    }


    
    suspend fun request(
            activity: FragmentActivity,
            isPreload:Boolean,
            listener: InterstitialFullAdListener? = null
    ): GMInterstitialFullAd? {
        if (!SQAdManager.isShowAd()) {
            listener?.onInterstitialFullClosed()
            return null
        }

        // For example, with reqMax 2 and two loads pending, a third caller gets
        // onRequestExceedLimit(2) and null.
        if (sReqCnt.get() >= reqMax) {
            listener?.onRequestExceedLimit(reqMax)
            return null
        }

        if(isPreload)
            LogUtil.e("xcy-adRequest-fullPreload")
        else
            LogUtil.e("xcy-adRequest-full")

        // A pooled ad is returned without a load and stays in the queue. The listener sees this as
        // a completed load.
        if(sQueue.size >0){
            listener?.onInterstitialFullAdLoad()
            return sQueue.peek()
        }


        // The counter rises only when a real load starts, and the new count is passed to the
        // listener.
        listener?.onBeforeAdRequest(sReqCnt.incrementAndGet())
        val ad = GMInterstitialFullAd(activity, adUnitId)

        // Suspends until the load succeeds or fails. onInterstitialFullCached does not resume, so
        // only the other two callbacks end the wait.
        val response = suspendCoroutine<GMInterstitialFullAd?> { cont ->
            ad.loadAd(
                adSlot,
                object : GMInterstitialFullAdLoadCallback {
                    override fun onInterstitialFullAdLoad() {
                        LogUtil.i(
                            TAG,
                            "onInterstitialLoad"
                        )
                        listener?.onInterstitialFullAdLoad()
                        cont.resume(ad)
                    }

                    override fun onInterstitialFullCached() {
                        listener?.onInterstitialFullCached()
                    }

                    override fun onInterstitialFullLoadFail(adError: AdError) {
                        LogUtil.e(
                            TAG,
                            "onInterstitialLoadFail: $adError"
                        )
                        // Failures of a preload are not passed to the listener.
                        if(!isPreload)
                            listener?.onInterstitialFullLoadFail(adError)
                        cont.resume(null)
                    }
                }
            )
        }
            LogUtil.i(
                TAG,
                "request response null?${response == null}"
            )
        response?.apply {
            sQueue.offer(this)
        }
        // This runs after success and failure alike, which keeps the counter balanced.
        sReqCnt.decrementAndGet()
        // peek rather than the local response, so a failed load can still return an ad that a
        // concurrent request added, or null if the pool is empty.
        return sQueue.peek()
    }

    /**活动中展示插屏广告*/
     fun showFullAd(
        activity: FragmentActivity,
        onLoaded: () -> Unit = {},
        onShow: () -> Unit = {},
        onClose: () -> Unit = {}
    ) {
        LogUtil.i(TAG, "showInterstitialAd")
        // Adapts the lambdas to a listener. Load failure, show failure and close all end in
        // onClose.
        showFullAd(
            activity,
            object : InterstitialFullAdListener {
                override fun onInterstitialFullAdLoad() {
                    LogUtil.e(TAG, "showInterstitialAd -> onInterstitialFullAdLoad")
                    onLoaded()
                }

                override fun onInterstitialFullShow() {
                    LogUtil.i(TAG, "showInterstitialAd -> onInterstitialFullShow")
                    onShow()
                }

                override fun onInterstitialFullShowFail(adError: Any) {
                    LogUtil.e(TAG, "showInterstitialAd -> onInterstitialShowFail: $adError")
                    k.u("广告加载失败，请重试~")
                    onClose()
                }

                override fun onInterstitialFullLoadFail(adError: Any) {
                    LogUtil.e(TAG, "showInterstitialAd -> onInterstitialLoadFail: $adError")
                    onClose()
                }

                override fun onInterstitialFullClosed() {
                    LogUtil.i(TAG, "showInterstitialAd -> onInterstitialFullClosed")
                        LogUtil.e("xcy-adEvent-full-close")
                    onClose()
                }
            }
        )
    }

    /**活动中展示插屏广告*/
    private fun showFullAd(
        activity: FragmentActivity,
        listener: InterstitialFullAdListener = object : InterstitialFullAdListener {}
    ) {
        // This runs on Main so that showAd is called on the main thread, while load itself
        // switches to IO.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val ad = load(activity, listener)
            LogUtil.i(
                TAG,
                "showRewardAd ad==null?${ad == null}"
            )
            ad?.apply {
                LogUtil.i(
                    TAG,
                    "showRewardAd ad.isReady?${isReady}"
                )
                // An ad that is not ready is treated as closed so that onClose still runs. A null
                // ad triggers nothing here.
                if (isReady)
                    showAd(activity)
                else
                    listener.onInterstitialFullClosed()
            }
        }
    }
}
