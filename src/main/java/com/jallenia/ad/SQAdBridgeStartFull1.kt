/*
 * Singleton function object whose invoke has an empty body and returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartFull1 : () -> Unit {
    override fun invoke() {
    }
}
