package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity

/**
 * Request reward video ad.
 * @param activity, 显示广告的 activity 对象
 */
internal suspend fun DelegateSplash.showRewardVideoSplash(activity: FragmentActivity) {
    // Suspends until the reward video request returns, passing true as its second argument.
    mRewardVideoDelegate.request(activity,true)
}
