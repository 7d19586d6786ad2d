/*
 * Singleton function object; each call performs no action and returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartInterstitial3 : () -> Unit {
    override fun invoke() {
    }
}
