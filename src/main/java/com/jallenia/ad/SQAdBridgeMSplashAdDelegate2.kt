/*
 * Function object that holds one FragmentActivity; each invoke builds a new DelegateSplash around
 * that same activity reference.
 */
package com.jallenia.ad

import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.delegate.DelegateSplash

/**
 * @Description 开屏代理的创建实现，返回新的 [DelegateSplash]
 */
class SQAdBridgeMSplashAdDelegate2(private val activity: FragmentActivity) : () -> DelegateSplash {
    override fun invoke(): DelegateSplash {
        return DelegateSplash(activity)
    }
}
