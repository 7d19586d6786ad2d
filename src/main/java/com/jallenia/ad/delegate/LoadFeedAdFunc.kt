/*
 * Fires one native-ad request: it derives the ad width in dp, bumps the shared request counter and
 * lets FeedAdLoadCallback resume the continuation.
 */
package com.jallenia.ad.delegate

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.AdUtil
import com.didichuxing.doraemonkit.util.ScreenUtils
import com.didichuxing.doraemonkit.util.SizeUtils
import kotlin.coroutines.Continuation

// 实际请求
internal class LoadFeedAdFunc(
    private val adContainer: ViewGroup?,
    private val listener: FeedAdListener?,
    private val activity: FragmentActivity,
    private val continuation: Continuation<GMNativeAd?>
) : () -> Unit {

    override fun invoke() {
        //根据接入feed流的view大小去设置
        var expressViewWidth: Int
        // A missing or not yet laid out container (width 0) falls back to the full screen width.
        if (adContainer == null || adContainer.width == 0) {
            expressViewWidth = ScreenUtils.getScreenWidth()
            expressViewWidth = SizeUtils.px2dp(expressViewWidth.toFloat())
        } else {
            // Example: a 1000 px container with 20 px padding on each side gives 960 px before
            // px2dp.
            expressViewWidth =
                adContainer.width - adContainer.paddingLeft - adContainer.paddingRight
            expressViewWidth = SizeUtils.px2dp(expressViewWidth.toFloat())
        }

        // The listener receives the new count.
        listener?.onBeforeAdRequest(DelegateFeed.sReqCnt.incrementAndGet())

        // 加载广告
        GMUnifiedNativeAd(activity.applicationContext, SQAdManager.adConfig.feed.id)
            .loadAd(
                AdUtil.getAdSlotFeed(expressViewWidth),
                FeedAdLoadCallback(listener, continuation)
            )
    }


}
