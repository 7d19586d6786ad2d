/*
 * Singleton zero-argument function object; a call performs no work and yields Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartFull2 : () -> Unit {
    override fun invoke() {
    }
}
