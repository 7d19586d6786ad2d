/*
 * Singleton zero-argument function object; invoke does nothing and yields Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartInterstitial2 : () -> Unit {
    override fun invoke() {
    }
}
