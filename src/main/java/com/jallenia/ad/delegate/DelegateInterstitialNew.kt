/*
 * Keeps a shared pool of preloaded mediation interstitial ads and shows them from a
 * FragmentActivity. showInterstitialAd starts a coroutine on the activity's lifecycle scope and
 * calls load, which runs on the IO dispatcher and takes an ad from the pool or fetches one through
 * request; the ad is shown on the main thread if it is ready. Taking an ad out starts a background
 * refill whenever the pool holds fewer than poolMax ads, while an atomic counter caps concurrent
 * network loads at reqMax. The pool, counter and config values sit in the companion, so every
 * instance shares them.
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

class DelegateInterstitialNew {

    /**
     * These values are read once, when the companion is first initialised, so later changes to
     * SQAdManager.adConfig do not reach them.
     */
    companion object {
        private const val TAG = "SQAd.inter-new"
        /**
         * Counts network loads in flight: raised just before loadAd and lowered once the load
         * callback has answered.
         */
        private val sReqCnt = AtomicInteger(0)
        private val sQueue = ConcurrentLinkedQueue<GMInterstitialFullAd>()
        private val poolMax = SQAdManager.adConfig.interstitial.poolMax
        private val reqMax = SQAdManager.adConfig.interstitial.reqMax
        private val adUnitId = SQAdManager.adConfig.interstitial.id
        private val adSlot = AdUtil.getAdSlotInterstitialFull()
    }

    suspend fun load(
        activity: FragmentActivity,
        listener: InterstitialFullAdListener? = null,
    ): GMInterstitialFullAd? = withContext(Dispatchers.IO) {
        // An empty ad unit id is treated the same as ads being switched off.
        val showAd = SQAdManager.isShowAd() && adUnitId.isNotEmpty()
        val cfgLoadSuccess = GMMediationAdSdk.configLoadSuccess()
        // 是否展示 广告以及广告配置聚合初始化
        if (!showAd || !cfgLoadSuccess) {
            LogUtil.e(TAG, "load failed isShowAd?$showAd,cfgLoaded?$cfgLoadSuccess")
            LogUtil.e("xcy-adRequest-insert")
            listener?.onInterstitialFullClosed()
            return@withContext null
        }
        LogUtil.e("xcy-poolCount-insert:${sQueue.size}")
        // poll removes the head, so a pooled ad is handed to only one caller.
        val ad = sQueue.poll()
        if (ad == null) {
            // On a pool miss, request queues the fetched ad and returns the pool head, and
            // tryPopAndPreloadNext then removes it from the pool.
            val rspAd = request(activity, false, listener)
            rspAd?.let { tryPopAndPreloadNext(activity, it, listener) }
            return@withContext rspAd
        } else {
            LogUtil.e("xcy-adRequest-insert")
            tryPopAndPreloadNext(activity, ad, listener)
            listener?.onAdPeekFromPool()
            return@withContext ad
        }
    }

    private fun reportableBind(
        ad: GMInterstitialFullAd,
        listener: GMInterstitialFullAdListener
    ) {
        // Kotlin delegation forwards every callback to listener; only the show event is wrapped so
        // it can be reported first.
        ad.setAdInterstitialFullListener(object: GMInterstitialFullAdListener by listener {
            override fun onInterstitialFullShow() {
                ad.showEcpm?.let {
                    // The fractional part is dropped, so a preEcpm of 123.7 is reported as 123.
                    val ecpm = it.preEcpm.toFloat().toInt()
                    // A missing "totalCpm" entry counts as 0, so the first show reports totalCpm
                    // equal to ecpm.
                    val totalCpm = (MMKVUtil.get("totalCpm", 0) as Int) + ecpm
                    AdReportUtil.reportAdData(it.adNetworkPlatformId.toString(), "3", ecpm, totalCpm)
                }
                listener.onInterstitialFullShow()
            }
        })
    }

    /**
     * Takes `ad`, which `load` has just polled or `request` has just queued, out of the pool. A
     * refill starts on its own, without the caller's listener, only while the pool holds fewer
     * than poolMax ads; load does not wait for it.
     */
    private suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        ad: GMInterstitialFullAd,
        listener: InterstitialFullAdListener?,
    ) {
        // On the pool-hit path the ad was already polled and nothing is removed; on the request
        // path this takes the queued ad out, so it cannot be handed out again.
        sQueue.remove(ad)
        if (listener != null) {
            reportableBind(ad, AdaptUtil.adapt(listener))
        }
        if (sQueue.size < poolMax) {
            // The refill runs in the activity's lifecycle scope, so it is cancelled when the
            // activity is destroyed; it has no listener, so a failed refill is reported only in
            // the log.
            activity.lifecycleScope.launch(Dispatchers.IO) { request(activity, true) }
        }
    }

    /**
     * 请求广告（含缓存就绪），预加载
     *
     * @param activity  Activity指针
     * @param isPreload 是否预加载广告
     */
    suspend fun request(
        activity: FragmentActivity,
        isPreload: Boolean,
        listener: InterstitialFullAdListener? = null,
    ): GMInterstitialFullAd? {
        if (!SQAdManager.isShowAd()) {
            listener?.onInterstitialFullClosed()
            return null
        }
        // With reqMax 2 and two loads in flight, a third call returns null right away and passes 2
        // to onRequestExceedLimit.
        if (sReqCnt.get() >= reqMax) {
            listener?.onRequestExceedLimit(reqMax)
            return null
        }
        if (isPreload) {
            LogUtil.e("xcy-adRequest-insertPreload")
        } else {
            LogUtil.e("xcy-adRequest-insert")
        }
        // A pooled ad is returned without removing it and without touching the counter.
        if (sQueue.size > 0) {
            listener?.onInterstitialFullAdLoad()
            return sQueue.peek()
        }
        listener?.onBeforeAdRequest(sReqCnt.incrementAndGet())
        // The continuation is resumed only from the load and fail callbacks;
        // onInterstitialFullCached only notifies the listener.
        val rAd = suspendCoroutine { cont ->
            val ad = GMInterstitialFullAd(activity, adUnitId)
            ad.loadAd(
                adSlot,
                object : GMInterstitialFullAdLoadCallback {
                    override fun onInterstitialFullAdLoad() {
                        LogUtil.i(TAG, "onInterstitialLoad")
                        listener?.onInterstitialFullAdLoad()
                        cont.resume(ad)
                    }

                    override fun onInterstitialFullLoadFail(adError: AdError) {
                        LogUtil.e(TAG, "onInterstitialLoadFail: $adError")
                        // Preload failures stay silent; only a load the caller asked for reports
                        // the error.
                        if (!isPreload) {
                            listener?.onInterstitialFullLoadFail(adError)
                        }
                        cont.resume(null)

                    }

                    override fun onInterstitialFullCached() {
                        listener?.onInterstitialFullCached()
                    }
                }
            )
        }
        LogUtil.i(TAG, "request response null?${rAd == null}")
        if (rAd != null) {
            sQueue.offer(rAd)
        }
        // The counter is lowered after both success and failure, so a failed load frees its slot.
        sReqCnt.decrementAndGet()
        // The pool head is returned, not necessarily rAd, and it stays in the pool until the
        // caller removes it.
        return sQueue.peek()
    }

    fun showInterstitialAd(
        activity: FragmentActivity,
        onLoaded: () -> Unit = {},
        onShow: () -> Unit = {},
        onClose: () -> Unit = {},
    ) {
        LogUtil.i(TAG, "showInterstitialAd")
        // Both load failure and show failure end in onClose, so the caller gets one close signal
        // whether or not an ad appeared.
        showInterstitialAd(
            activity, object : InterstitialFullAdListener {
                override fun onInterstitialFullAdLoad() {
                    LogUtil.e(TAG, "showInterstitialAd -> onInterstitialFullAdLoad")
                    onLoaded()
                }

                override fun onInterstitialFullClosed() {
                    LogUtil.i(TAG, "showInterstitialAd -> onInterstitialFullClosed")
                    LogUtil.e("xcy-adEvent-insert-close")
                    onClose()
                }

                override fun onInterstitialFullShow() {
                    LogUtil.i(TAG, "showInterstitialAd -> onInterstitialFullShow")
                    onShow()
                }

                override fun onInterstitialFullLoadFail(adError: Any) {
                    LogUtil.e(TAG, "showInterstitialAd -> onInterstitialLoadFail: $adError")
                    onClose()
                }

                // A show failure also calls k.u with a retry message before closing.
                override fun onInterstitialFullShowFail(adError: Any) {
                    LogUtil.e(TAG, "showInterstitialAd -> onInterstitialShowFail: $adError")
                    k.u("广告加载失败，请重试~")
                    onClose()
                }
            })
    }

    private fun showInterstitialAd(
        activity: FragmentActivity,
        listener: InterstitialFullAdListener = object : InterstitialFullAdListener {}
    ) {
        // The coroutine starts on Main; load switches to IO itself, and control returns to Main
        // before showAd.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val ad = load(activity,listener)
            LogUtil.i(TAG, "showRewardAd ad==null?${ad == null}")
            if (ad != null) {
                LogUtil.i(TAG, "showRewardAd ad.isReady?${ad.isReady()}")
                // An ad that is not ready is not shown; the listener gets
                // onInterstitialFullClosed, so the caller's onClose still runs.
                if (ad.isReady) {
                    ad.showAd(activity)
                } else {
                    listener.onInterstitialFullClosed()
                }
            }
        }
    }
}
