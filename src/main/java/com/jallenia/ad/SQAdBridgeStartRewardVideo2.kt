/*
 * Singleton function object; invoking it executes an empty body and yields Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartRewardVideo2 : () -> Unit {
    override fun invoke() {
    }
}
