/*
 * Loads one ad with preload off, then starts rendering it. On null it hides an empty container and
 * stops. Otherwise it records the ad in mTTNativeAdList and attaches dislike and native-ad
 * listeners bound to the same container. It then calls render.
 */
package com.jallenia.ad.delegate

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.LogUtil

internal class RenderFeedAdBlock(
    private val listener: FeedAdListener?,
    private val feed: DelegateFeed,
    private val activity: FragmentActivity,
    private val group: ViewGroup?,
    private val showAfterRender: Boolean
) {
    suspend operator fun invoke() {
        val ad = feed.load(activity, group, listener, false)
        LogUtil.i("SQAd.feed", "renderFeedAd ad==null?${ad == null}")
        ad ?: run {
            // The container is hidden only when it has no children, so any view already in it
            // stays visible.
            if (group != null && group.childCount == 0) {
                group.visibility = View.GONE
            }
            return
        }
        feed.mTTNativeAdList.add(ad)
        ad.setDislikeCallback(
            activity,
            DelegateFeed.SQDislikeCallback(listener = listener, adContainer = group)
        )
        // Both listeners are set before render, so SQNativeAdListener, which also receives
        // showAfterRender, is in place for rendering callbacks.
        ad.setNativeAdListener(
            DelegateFeed.SQNativeAdListener(
                ttAd = ad,
                listener = listener,
                adContainer = group,
                showAfterRender = showAfterRender
            )
        )
        ad.render()//调用render开始渲染广告
    }
}
