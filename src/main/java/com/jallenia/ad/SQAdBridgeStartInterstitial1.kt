/*
 * Singleton function object whose invoke body is empty, so it returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartInterstitial1 : () -> Unit {
    override fun invoke() {
    }
}
