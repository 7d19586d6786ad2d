/*
 * Loads, pools and renders feed ads for one FragmentActivity. Loaded ads wait in a queue shared by
 * every instance. load moves to the IO dispatcher and runs the load block. request performs one
 * SDK load, queues a success and returns the oldest pooled ad. tryPopAndPreloadNext removes that
 * ad and may start a background refill. renderFeedAd renders on the main thread in the activity's
 * lifecycleScope, so rendering stops when the activity is destroyed, and the listener classes turn
 * SDK callbacks into FeedAdListener calls.
 */
package com.jallenia.ad.delegate

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.v2.ad.nativeAd.GMDislikeCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 信息流广告代理类
 */
class DelegateFeed(private val activity: FragmentActivity) {

    companion object {
        /**
         * Counts requests in flight across all instances; request lowers it after every response,
         * success or not.
         */
        internal val sReqCnt = AtomicInteger(0)
        /**
         * A process-wide FIFO pool, so an ad loaded by one activity's delegate can be taken by
         * another's.
         */
        internal val sQueue = ConcurrentLinkedQueue<GMNativeAd>()
    }

    /** 渲染过的广告，onDestroy 时释放 */
    internal val mTTNativeAdList: MutableList<GMNativeAd> = Collections.synchronizedList(ArrayList())

    suspend fun load(
        activity: FragmentActivity,
        group: ViewGroup?,
        listener: FeedAdListener?,
        isPreload: Boolean,
        preloadNext: Boolean = true
    ): GMNativeAd? = withContext(Dispatchers.IO) {
        DelegateFeedLoadBlock(listener, isPreload, this@DelegateFeed, activity, group, preloadNext)()
    }

    /**
     * Loads one ad, queues it on success and returns the pool head, or null if the pool is empty.
     */
    internal suspend fun request(
        activity: FragmentActivity,
        group: ViewGroup?,
        listener: FeedAdListener?
    ): GMNativeAd? {
        // LoadFeedAdFunc must resume cont exactly once, with the ad or null; resuming twice
        // throws.
        val resp = suspendCoroutine { cont -> LoadFeedAdFunc(group, listener, activity, cont)() }
        LogUtil.i("SQAd.feed", "request response null?${resp == null}")
        resp?.let { sQueue.offer(it) }
        sReqCnt.decrementAndGet()
        // An older pooled ad is still returned after a failed load: with A queued and a null
        // response, A comes back.
        return sQueue.peek()
    }

    /**
     * Removes the head that load is about to return; a preload leaves it in the pool. When
     * preloadNext is set, the pool is refilled up to poolMax on its own, so load does not wait.
     */
    internal suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        adContainer: ViewGroup?,
        listener: FeedAdListener?,
        isPreload: Boolean,
        preloadNext: Boolean
    ) {
        // A preload only fills the pool, so its ad stays queued.
        if (isPreload) return
        sQueue.poll()
        // With poolMax 1, taking the only ad leaves size 0 < 1, so one refill starts; with poolMax
        // 0 none does. The refill gets no listener and preloadNext false, so it fires no caller
        // callbacks and starts no further refill.
        if (preloadNext && sQueue.size < SQAdManager.adConfig.feed.poolMax) {
            activity.lifecycleScope.launch { load(activity, adContainer, null, isPreload = true, preloadNext = false) }
        }
    }

    /**
     * 渲染一条信息流广告到 group
     */
    fun renderFeedAd(group: ViewGroup?, listener: FeedAdListener? = null, showAfterRender: Boolean = true) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            RenderFeedAdBlock(listener, this@DelegateFeed, activity, group, showAfterRender)()
        }
    }

    /**
     * Destroys every ad in mTTNativeAdList and empties the list, so a second call does nothing.
     */
    fun onDestroy() {
        LogUtil.d("SQAd.feed", "onDestroy: ${mTTNativeAdList.size}")
        mTTNativeAdList.forEach { it.destroy() }
        mTTNativeAdList.clear()
    }

    /** 不感兴趣：清空并隐藏容器 */
    class SQDislikeCallback(
        private val listener: FeedAdListener?,
        private val adContainer: ViewGroup?
    ) : GMDislikeCallback {
        override fun onSelected(position: Int, value: String) {
            LogUtil.i("SQAd.feed", "onDislike $value")
            adContainer?.removeAllViews()
            adContainer?.visibility = View.GONE
            listener?.onDislike()
        }
    }

    class SQNativeAdListener(
        private val ttAd: GMNativeAd,
        private val listener: FeedAdListener?,
        private val adContainer: ViewGroup?,
        private val showAfterRender: Boolean
    ) : GMNativeExpressAdListener {
        override fun onAdClick() {
            listener?.onAdClick()
        }

        override fun onAdShow() {
            ttAd.showEcpm?.let {
                // Going through Float truncates a fractional value, so 12.7 becomes 12.
                val ecpm = it.preEcpm.toFloat().toInt()
                // Adds this ecpm to the stored running total: for example, 28 stored plus 12 sends
                // 40. reportAdData stores the new total, as ReportTest checks.
                val totalCpm = (MMKVUtil.get("totalCpm", 0) as Int) + ecpm
                // Position "4" marks a feed show; the full-screen tests expect 2 for reward, 3 for
                // interstitial and 5 for full video.
                AdReportUtil.reportAdData(it.adNetworkPlatformId.toString(), "4", ecpm, totalCpm)
            }
            listener?.onAdShow()
        }

        override fun onRenderFail(view: View?, msg: String?, code: Int) {
            LogUtil.e("SQAd.feed", "onRenderFail $code $msg")
            listener?.onRenderFail(view)
        }

        override fun onRenderSuccess(width: Float, height: Float) {
            val view = ttAd.expressView ?: return
            // Without showAfterRender or a container, the view only goes to the listener for the
            // caller to place. Otherwise it is first removed from any old parent, because addView
            // throws if the view still has a parent, as when an already shown ad's view is
            // rendered again.
            if (showAfterRender && adContainer != null) {
                (view.parent as? ViewGroup)?.removeView(view)
                adContainer.removeAllViews()
                adContainer.addView(view)
                // VISIBLE undoes the GONE left by a dislike or a failed load.
                adContainer.visibility = View.VISIBLE
            }
            listener?.onRenderSuccess(view)
        }
    }
}
