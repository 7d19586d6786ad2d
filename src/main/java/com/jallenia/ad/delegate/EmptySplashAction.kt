/*
 * A no-op callback object for places that require a splash action.
 */
package com.jallenia.ad.delegate

internal object EmptySplashAction : () -> Unit {
    override fun invoke() = Unit
}
