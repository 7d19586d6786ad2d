/*
 * Singleton function object; each invoke returns a fresh DelegateInterstitialNew, so calls never
 * share an instance.
 */
package com.jallenia.ad

import com.jallenia.ad.delegate.DelegateInterstitialNew

/**
 * @Description 插屏代理的创建实现，返回新的 [DelegateInterstitialNew]
 */
object SQAdBridgeMInterstitialAdDelegate2 : () -> DelegateInterstitialNew {
    override fun invoke(): DelegateInterstitialNew {
        return DelegateInterstitialNew()
    }
}
