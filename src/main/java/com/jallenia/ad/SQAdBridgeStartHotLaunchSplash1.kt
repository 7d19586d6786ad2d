/*
 * Singleton no-argument function object; calling it has no effect and returns Unit.
 */
package com.jallenia.ad

object SQAdBridgeStartHotLaunchSplash1 : () -> Unit {
    override fun invoke() {
    }
}
