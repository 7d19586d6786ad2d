/*
 * Function object that holds one FragmentActivity; each invoke builds a new DelegateFeed around
 * that activity.
 */
package com.jallenia.ad

import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.delegate.DelegateFeed

/**
 * @Description 信息流代理的创建实现，返回新的 [DelegateFeed]
 */
class SQAdBridgeMFeedAdDelegate2(private val activity: FragmentActivity) : () -> DelegateFeed {
    override fun invoke(): DelegateFeed {
        return DelegateFeed(activity)
    }
}
