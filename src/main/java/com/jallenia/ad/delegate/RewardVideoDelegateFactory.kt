package com.jallenia.ad.delegate

/**
 * Each call returns a fresh DelegateRewardVideo rather than a shared instance.
 */
internal val RewardVideoDelegateFactory = {
    DelegateRewardVideo()
}
