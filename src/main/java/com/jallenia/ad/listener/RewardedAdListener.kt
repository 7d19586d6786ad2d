/*
 * Gives every SDK reward method an empty body, so one object serves as both the SDK's listener and
 * the library's. An object that also implements InterstitialFullAdListener must override
 * onVideoComplete itself, since Kotlin rejects two inherited bodies.
 */
package com.jallenia.ad.listener

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener

/**
 * Own and inherited SDK callbacks of the reward video, each with an empty default.
 */
interface RewardedAdListener : GMRewardedAdListener, ICommonAdListener {
    /**
     * 未能展示或未获得奖励
     */
    fun onManuVerify() {}

    fun onRewardVideoAdLoad() {}

    fun onRewardVideoCached() {}

    fun onRewardVideoLoadFail(adError: AdError) {}

    override fun onRewardedAdShow() {}

    override fun onRewardedAdShowFail(adError: AdError) {}

    override fun onRewardedAdClosed() {}

    override fun onVideoComplete() {}

    override fun onRewardVerify(rewardItem: RewardItem) {}
}
