/*
 * Singleton no-argument function object; invoking it does nothing and returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartColdLaunchSplash1 : () -> Unit {
    override fun invoke() {
    }
}
