/*
 * Singleton function object; each invoke returns a newly constructed DelegateFull, built without
 * arguments.
 */
package com.jallenia.ad

import com.jallenia.ad.delegate.DelegateFull

/**
 * @Description 全屏视频代理的创建实现，返回新的 [DelegateFull]
 */
object SQAdBridgeMFullAdDelegate2 : () -> DelegateFull {
    override fun invoke(): DelegateFull {
        return DelegateFull()
    }
}
