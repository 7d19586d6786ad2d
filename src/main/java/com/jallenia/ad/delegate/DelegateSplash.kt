/*
 * Loads and shows splash ads from the GMSplashAd SDK, for both cold and hot launches of a
 * FragmentActivity. The class registers itself as a lifecycle observer so that the activity's
 * destruction clears pending work and destroys loaded ads. The load path switches to the IO
 * dispatcher and then suspends in request until the SDK load callback resumes with an ad or null.
 * Both show paths keep each loaded ad in mSplashAdList and post delayed runnables on a main-looper
 * handler. The cold path counts shown ads against coldSplashAdMax and, at most once, starts
 * preloading of the interstitial, reward and full-screen pools.
 */
package com.jallenia.ad.delegate

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.SplashAdListener
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.ReSplashHelper
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When the activity is null no observer is registered, so the caller must call onDestroy() itself
 * to cancel the timers and release the ads.
 */
class DelegateSplash(activity: FragmentActivity?) : DefaultLifecycleObserver {
    /**
     * Each ad that either show path loads is added here so onDestroy can destroy it.
     */
    private val mSplashAdList = Collections.synchronizedList(ArrayList<GMSplashAd>(1))
    /**
     * Runnables run on the UI thread. onDestroy removes them all at once by passing a null token.
     */
    internal val mHandler by lazy { Handler(Looper.getMainLooper()) }

    init {
        activity?.lifecycle?.addObserver(this)
    }

    //激励视频,插屏预加载
    private var hasPreload = false

    //冷启动展示的次数
    internal var loadedSplashCount = 0

    /**
     * 重新请求
     */
    private suspend fun request(
        activity: FragmentActivity,
        adPos: String,
        listener: SplashAdListener? = null
    ): GMSplashAd? {
        // This repeats the check in load, so this method can return null without ever creating an
        // SDK ad object.
        if (!SQAdManager.isShowAd()) return null

        LogUtil.i(TAG, "requesting")
        // The cold path passes the default "1" and the hot path passes "-1". Any value other than
        // "1" is logged as a re-splash.
        if (adPos == "1") {
            LogUtil.e("xcy-adRequest-splash")
        } else {
            LogUtil.e("xcy-adRequest-reSplash")
        }

        // The coroutine stays suspended until SplashAdLoadCallback resumes the continuation. The SDK
        // load callbacks decide whether the result is the ad or null.
        return suspendCoroutine { continuation ->
            val splash = GMSplashAd(activity, SQAdManager.adConfig.splash.id)
            splash.loadAd(
                AdUtil.getAdSlotSplash(activity),
                SplashAdLoadCallback(listener, continuation, splash)
            )
        }
    }

    /**
     * Returns null without a request when ads are off or the splash id is empty. Otherwise it
     * returns whatever the load callback resumed with.
     */
    suspend fun load(
        activity: FragmentActivity,
        listener: SplashAdListener? = null,
        adPos: String = "1"
    ): GMSplashAd? =
        withContext(Dispatchers.IO) {
            if (
                SQAdManager.isShowAd() &&
                SQAdManager.adConfig.splash.id.isNotEmpty()
            ) {
                request(activity, adPos, listener)?.also { ad ->
                    if (listener != null) {
                        // The reporting listener is bound only after a successful load, so it is
                        // in place before a caller calls showAd.
                        reportableBind(ad, adPos, listener)
                    }
                }
            } else null
        }

    /**
     * Drops the pending retries and releases the ads; the activity's lifecycle onDestroy calls it
     * too.
     */
    fun onDestroy() {
        LogUtil.d(TAG, "onDestroy: ${mSplashAdList.size}")
        // This cancels the 300 ms delayed shows and the 6-second retries, so none of them can
        // touch the container after destruction.
        mHandler.removeCallbacksAndMessages(null)
        mSplashAdList.forEach { ad -> ad.destroy() }
    }

    private fun reportableBind(
        ad: GMSplashAd, pos: String, listener: SplashAdListener
    ) {
        // The caller's listener is wrapped together with the ad and its position string.
        ad.setAdSplashListener(ReportableSplashAdListener(listener, ad, pos))
    }
    /**
     * 冷启动展示直屏 广告
     */
    fun showSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onSplashAdFinished: (() -> Unit)?,
        from: Int
    ) {
        LogUtil.d(TAG, "showSplashAd when cold launch")
        // This cap ends the retry chain. For example, with coldSplashAdMax = 2, two ads are shown
        // and counted. The third call, often from the 6-second retry, lands here, finishes the
        // splash and returns without loading.
        if (loadedSplashCount >= SQAdManager.adConfig.splash.coldSplashAdMax) {
            onSplashAdFinished?.invoke()
            // hasPreload is shared with the preloadTime trigger below, so the pools are preloaded
            // at most once per instance. Each pool is requested only if its poolMax is above 0.
            if (!hasPreload) {
                hasPreload = true
                if (SQAdManager.adConfig.interstitial.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mInterstitialFullDelegate.request(activity,true)
                    }
                }
                if (SQAdManager.adConfig.reward.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mRewardVideoDelegate.request(activity,true)
                    }
                }
                if (SQAdManager.adConfig.full.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mFullAdDelegate.request(activity,true)
                    }
                }
            }
            LogUtil.w(TAG, "showSplashAd finished because tried $loadedSplashCount times")
            return
        }

        // Shared with SplashShowAdListener. The 6-second retry checks it to see whether the user
        // skipped.
        val isSkip = Ref.BooleanRef()
        // first in main, after the first continuation, in the IO
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Suspends while load runs on IO, then resumes on Main, so the container is touched
            // only on the UI thread.
            val ad = load(
                activity,
                listener = SplashShowAdListener(
                    this@DelegateSplash,
                    activity,
                    adContainer,
                    onShow,
                    onSplashAdFinished,
                    isSkip,
                    from
                )
            )
            LogUtil.i(TAG, "showSplashAd ad is null?${ad == null}")
            if (ad != null) {
                // The count rises only on a successful load. A failed load takes the else branch
                // and finishes the splash instead.
                mSplashAdList.add(ad)
                LogUtil.d(TAG, "showSplashAd ad load info: ${ad.adLoadInfoList}")
                // ad loaded
                loadedSplashCount += 1

                // Clearing the container first makes a retried ad replace the previous one rather
                // than sit next to it.
                adContainer.removeAllViews()
                ad.showAd(adContainer)

                // 6秒后仍未跳过则再次展示
                mHandler.postDelayed({
                    // The recursive call creates its own isSkip and listener, so each link in the
                    // chain checks only the skip state of the ad it showed. The chain stops on a
                    // skip or at the cap.
                    if (!isSkip.element) {
                        showSplashAd(
                            activity,
                            adContainer,
                            onShow,
                            onSplashAdFinished,
                            4
                        )
                    }
                }, 6000)


                // This is an exact match. With preloadTime = 1 the preload fires after the first
                // shown ad. If preloadTime is above coldSplashAdMax it never matches, and the cap
                // branch does the preload instead.
                if (loadedSplashCount == SQAdManager.adConfig.preloadTime && !hasPreload) {//达到预加载次数时加载激励/插屏/全屏
                    hasPreload = true
                    if (SQAdManager.adConfig.interstitial.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mInterstitialFullDelegate.request(activity, true)
                        }
                    }
                    if (SQAdManager.adConfig.reward.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mRewardVideoDelegate.request(activity, true)
                        }
                    }
                    if (SQAdManager.adConfig.full.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mFullAdDelegate.request(activity, true)
                        }

                    }
                }
            } else {
                // A null load means ads are off, there is no id, or the callback gave null. The
                // splash ends at once with no retry scheduled.
                onSplashAdFinished?.invoke()
            }
        }
    }

    /**
     * 热启动展示直屏 广告
     */
    fun showSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onSplashAdFinished: (() -> Unit)?
    ) {
        LogUtil.d(TAG, "showSplashAd2 when hot launch")
        // Shared with ReSplashAdListener. The 6-second timer below reads it to decide whether to
        // fall back.
        val isShowSucceed = Ref.BooleanRef()
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val ad = load(
                activity,
                listener = ReSplashAdListener(isShowSucceed, onSplashAdFinished, onShow),
                adPos = "-1"
            )
            LogUtil.i(TAG, "showSplashAd2 ad is null?${ad == null}")
            if (ad != null) {
                mSplashAdList.add(ad)
                LogUtil.d(TAG, "showSplashAd2 ad load info: ${ad.adLoadInfoList}")

                // ad loaded
                mHandler.postDelayed({
                    // The container is cleared inside the delayed runnable, so whatever it shows
                    // stays visible for the 300 ms before the ad replaces it.
                    adContainer.removeAllViews()
                    ad.showAd(adContainer)
                }, 300)

                // 6秒后仍未展示成功则改走冷启动展示
                mHandler.postDelayed({
                    // If the hot-launch ad has not shown within 6 seconds, the cold path takes
                    // over with from = 4. Ads shown that way count against coldSplashAdMax.
                    if (!isShowSucceed.element) {
                        showSplashAd(
                            activity,
                            adContainer,
                            onShow,
                            onSplashAdFinished,
                            4
                        )
                    }
                }, 6000)
            } else if (!isShowSucceed.element) {
                // Ads off or no splash id: no listener callback came, so the splash ends here.
                ReSplashHelper.isReSplash = false
                onSplashAdFinished?.invoke()
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }
     /**
      * These delegates are created on first use by either preload trigger, and each is asked to
      * request with the flag true.
      */
     internal val mInterstitialFullDelegate by lazy { DelegateInterstitialNew() }
     internal val mRewardVideoDelegate by lazy { DelegateRewardVideo() }
     internal val mFullAdDelegate by lazy { DelegateFull() }
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The lifecycle callback delegates to the public onDestroy, so manual and lifecycle
        // cleanup behave the same.
        onDestroy()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }


    companion object {
        private const val TAG = "SQAd.splash"
        private val sReqCnt = AtomicInteger(0)
        private val sQueue = ConcurrentLinkedQueue<GMSplashAd>()
    }
}
