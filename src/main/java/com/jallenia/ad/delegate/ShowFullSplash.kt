package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity

/**
 * Request full screen ad.
 * @param activity, 显示广告的 activity 对象
 */
internal suspend fun DelegateSplash.showFullSplash(activity: FragmentActivity) {
    // Suspends until the full screen request returns, passing true as its second argument.
    mFullAdDelegate.request(activity,true)
}
