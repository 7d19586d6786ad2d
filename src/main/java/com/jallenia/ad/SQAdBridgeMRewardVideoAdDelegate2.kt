/*
 * Singleton function object; every invoke constructs a separate DelegateRewardVideo instead of
 * reusing an earlier one.
 */
package com.jallenia.ad

import com.jallenia.ad.delegate.DelegateRewardVideo

/**
 * @Description 激励视频代理的创建实现，返回新的 [DelegateRewardVideo]
 */
object SQAdBridgeMRewardVideoAdDelegate2 : () -> DelegateRewardVideo {
    override fun invoke(): DelegateRewardVideo {
        return DelegateRewardVideo()
    }
}
