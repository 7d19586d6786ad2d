/*
 * Singleton zero-argument function object whose call has no effect, returning Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartRewardVideo3 : () -> Unit {
    override fun invoke() {
    }
}
