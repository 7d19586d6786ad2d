/*
 * Singleton no-argument function object; its invoke runs nothing and returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartRewardVideo1 : () -> Unit {
    override fun invoke() {
    }
}
