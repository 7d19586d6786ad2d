package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity

/**
 * Request interstitial ad.
 * @param activity, 显示广告的 activity 对象
 */
internal suspend fun DelegateSplash.showInterstitialSplash(activity: FragmentActivity) {
    // Suspends until the interstitial request returns, passing true as its second argument.
    mInterstitialFullDelegate.request(activity,true)
}
