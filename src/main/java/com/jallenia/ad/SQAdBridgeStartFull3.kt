/*
 * Singleton function object; invoke runs no statements and simply returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartFull3 : () -> Unit {
    override fun invoke() {
    }
}
