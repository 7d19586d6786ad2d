/*
 * Loads, pools and shows mediation reward-video ads, wiring the SDK's callbacks to caller lambdas.
 * The public showRewardAd wraps the caller's lambdas in a listener, and the private overload
 * passes that listener to load. load serves an ad from a process-wide queue shared by every
 * instance, or calls request when the queue is empty. It then binds a listener to the ad and
 * starts a background preload, unless the queue already holds poolMax ads. Once load returns an
 * ad, it is shown on the main thread after a short delay, provided it is ready.
 */
package com.jallenia.ad.delegate

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import b.d.a.k
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.RewardedAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.AdUtil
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
 * adn rewardAd
 */
class DelegateRewardVideo {
    companion object {
        private const val TAG = "SQAd.reward"

        /**
         * Only written when a show starts; it starts at the manager's attach time.
         */
        private var lastVideoRequestTime = SQAdManager.appAttachTime

        /**
         * Counts requests in flight; request refuses new loads once it reaches reqMax.
         */
        private val sReqCnt = AtomicInteger(0)

        /**
         * Lives in the companion, so every instance shares the one pool, and pool contents outlive
         * any single activity.
         */
        private val sQueue: ConcurrentLinkedQueue<GMRewardAd> = ConcurrentLinkedQueue()
    }

    /**
     * Posts to the main looper, so the delayed show runs on the UI thread.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val poolMax: Int
        get() = SQAdManager.adConfig.reward.poolMax

    val reqMax: Int
        get() = SQAdManager.adConfig.reward.reqMax

    /**
     * Runs on the IO dispatcher. It returns null after calling onManuVerify when ads are off, the
     * reward id is empty or the SDK config has not loaded.
     */
    suspend fun load(
        activity: FragmentActivity,
        listener: RewardedAdListener? = null
    ): GMRewardAd? = withContext(Dispatchers.IO) {
        val isShowAd: Boolean =
            SQAdManager.isShowAd() && SQAdManager.adConfig.reward.id.isNotEmpty()
        val cfgLoaded = GMMediationAdSdk.configLoadSuccess()
        if (!isShowAd || !cfgLoaded) {
            LogUtil.e(TAG, "load failed isShowAd?$isShowAd,cfgLoaded?$cfgLoaded")
            listener?.onManuVerify()
            return@withContext null
        }
        LogUtil.e("xcy-poolCount-video:"+sQueue.size)
        // poll takes the head ad out of the pool, so two concurrent callers never get the same
        // pooled ad.
        val ad: GMRewardAd? = sQueue.poll()
        return@withContext if (ad == null) {
            // request may hand back an ad still in the pool, and tryPopAndPreloadNext removes it
            // before it is returned.
            request(activity, false, listener)?.also { tryPopAndPreloadNext(activity, it, listener) }
        } else {
            LogUtil.e("xcy-adRequest-video")
            tryPopAndPreloadNext(activity, ad, listener)
            listener?.onAdPeekFromPool()
            ad
        }
    }

    private fun reportableBind(ad: GMRewardAd, listener: RewardedAdListener) {
        // Delegation forwards every callback to listener; only the show event is intercepted to
        // report revenue first.
        ad.rewardAdListener = object : RewardedAdListener by listener {
            override fun onRewardedAdShow() {
                ad.showEcpm?.let {
                    // Converts through Float, so a preEcpm of 12.7 becomes 12 because toInt drops
                    // the fraction.
                    val ecpm: Int = it.preEcpm.toFloat().toInt()
                    // The stored running total is read with a default of 0, and this ad's ecpm is
                    // added only for the report.
                    val totalCpm = MMKVUtil.get("totalCpm",0) as Int + ecpm
                    AdReportUtil.reportAdData(it.adNetworkPlatformId.toString(), "2", ecpm, totalCpm)
                }
                listener.onRewardedAdShow()
            }
        }
    }

    private suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        ad: GMRewardAd,
        listener: RewardedAdListener?
    ) {
        // The ad handed to the caller leaves the pool here, if load has not already taken it.
        sQueue.remove(ad)
        listener?.let { reportableBind(ad, it) }
        if (sQueue.size < poolMax) {
            // The preload runs on its own, without the caller's listener, so load returns at once
            // and a failed preload does not reach the ad being shown.
            activity.lifecycleScope.launch(Dispatchers.IO) { request(activity, true) }
        }
    }

    /**
     * The checks run in order: ads enabled, then the in-flight limit, then the pool. A call can
     * therefore end before any network load, returning null or an ad that is already pooled.
     */
    suspend fun request(
        activity: FragmentActivity,
        isPreload: Boolean,
        listener: RewardedAdListener? = null
    ): GMRewardAd? {
        if (!SQAdManager.isShowAd()) {
            listener?.onManuVerify()
            return null
        }
        if (sReqCnt.get() >= reqMax) {
            listener?.onRequestExceedLimit(reqMax)
            return null
        }
        if(isPreload){
            LogUtil.e("xcy-adRequest-videoPreload")
        }
        else{
            LogUtil.e("xcy-adRequest-video")
        }
        // A pooled ad is returned without being removed; the caller has to take it out of the
        // queue.
        if (sQueue.size > 0) {
            return sQueue.peek()
        }
        listener?.onBeforeAdRequest(sReqCnt.incrementAndGet())
        // Suspends until the SDK calls either the load or the fail callback, each of which resumes
        // exactly once. onRewardVideoCached does not resume, so the coroutine continues on load,
        // before caching.
        val resp = suspendCoroutine<GMRewardAd?> { cont ->
            val rewardAd = GMRewardAd(activity, SQAdManager.adConfig.reward.id).apply {
                loadAd(AdUtil.getAdSlotRewardVideo(), object : GMRewardedAdLoadCallback {
                    override fun onRewardVideoAdLoad() {
                        LogUtil.i(TAG, "onRewardVideoAdLoad")
                        listener?.onRewardVideoAdLoad()
                        cont.resume(this@apply)
                    }

                    override fun onRewardVideoCached() {
                        LogUtil.d(TAG, "onRewardVideoCached")
                        listener?.onRewardVideoCached()
                    }

                    override fun onRewardVideoLoadFail(adError: AdError) {
                        LogUtil.e(TAG, "onRewardVideoLoadFail: $adError")
                        listener?.onRewardVideoLoadFail(adError)
                        LogUtil.e("xcy-adRequest-videoLoadFail")
                        cont.resume(null)
                    }
                })
            }
        }
        LogUtil.i(TAG, "request response null?${resp == null}")
        if (resp != null) {
            // A successful load is always added to the pool, even when this request is not a
            // preload. load then pulls it back out.
            sQueue.offer(resp)
        }
        sReqCnt.decrementAndGet()

        // Returns the head of the queue, which can be an older ad than resp if other ads were
        // pooled meanwhile.
        return sQueue.peek()
    }

    /**
     * 展示激励视频
     * @param onShow 广告展示
     * @param onReward 广告展示成功
     * @param inValid 广告展示失败
     */
    fun showRewardAd(
        activity: FragmentActivity,
        onShow: () -> Unit = {},
        inValid: () -> Unit = {},
        onReward: () -> Unit = {},
    ) {
        LogUtil.i(TAG, "showRewardAd")
        // 否奖励验证
        var isVerify = false
        showRewardAd(activity, object : RewardedAdListener {
            // Reached when ads are off, or when a load or readiness check fails in the private
            // overload, so each of these paths ends in inValid.
            override fun onManuVerify() {
                LogUtil.e("xcy-adEvent-video-manuReward")
                LogUtil.i(TAG, "showRewardAd -> onManuVerify")
                inValid()
            }

            override fun onRewardVerify(rewardItem: RewardItem) {
                LogUtil.e("xcy-adEvent-video-reward")
                isVerify = true
            }

            override fun onRewardedAdClosed() {
                LogUtil.e("xcy-adEvent-video-close")
                LogUtil.i(TAG, "showRewardAd -> onRewardedAdClosed isVerify=$isVerify")
                // 关闭广告后，判断是否有奖励
                if (isVerify) {
                    onReward()
                } else {
                    inValid()
                }
            }

            override fun onRewardedAdShow() {
                LogUtil.e("xcy-adEvent-video-onShow")
                onShow()
            }

            // A show failure calls inValid at once, without waiting for a close event.
            override fun onRewardedAdShowFail(adError: AdError) {
                LogUtil.e("xcy-adEvent-video-invalid")
                LogUtil.e(TAG, "showRewardAd -> onRewardedAdShowFail")
                k.u("广告加载失败，请重试~")
                inValid()
            }

        })
    }

    private fun showRewardAd(activity: FragmentActivity, listener: RewardedAdListener) {
        // Records the time at which a show was requested.
        lastVideoRequestTime = SystemClock.uptimeMillis()
        LogUtil.i(TAG, "showRewardAd loading")
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Because load binds this wrapper to the returned ad, show, reward and close events
            // reach the outer listener through the delegation.
            val ad = load(activity, object : RewardedAdListener by listener {
                override fun onBeforeAdRequest(reqNo: Int) {
                    LogUtil.d(TAG, "showRewardAd => onBeforeAdRequest")
                    k.u("加载中，请稍后~")
                    listener.onBeforeAdRequest(reqNo)
                }

                override fun onRequestExceedLimit(limit: Int) {
                    LogUtil.i(TAG, "showRewardAd => onRequestExceedLimit")
                    k.u("加载中，无需重复点击~")
                    listener.onRequestExceedLimit(limit)
                }

                override fun onRewardVideoLoadFail(adError: AdError) {
                    LogUtil.e(TAG, "showRewardAd => onRewardVideoLoadFail: $adError")
                    k.u("广告加载失败，请重试~")
                    // Turns a load failure into onManuVerify, so the caller's inValid lambda still
                    // runs.
                    listener.onManuVerify()
                }
            })
            LogUtil.i(TAG, "showRewardAd ad==null? ${ad == null}")
            if (ad != null) {
                // Waits 200 ms on the main handler and then checks isReady. If the ad is not
                // ready, the failure goes to onManuVerify instead of show.
                mHandler.postDelayed({
                    activity.runOnUiThread {
                        LogUtil.i(TAG, "showRewardAd showing? ${ad.isReady}")
                        if (ad.isReady) {
                            ad.showRewardAd(activity)
                        } else {
                            k.u("广告加载失败，请重试~")
                            listener.onManuVerify()
                        }
                    }
                }, 200)
            } else {
                k.u("广告加载失败，请重试~")
            }
        }
    }
}
