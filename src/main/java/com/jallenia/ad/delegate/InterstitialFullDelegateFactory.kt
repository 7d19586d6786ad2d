/*
 * Lambda returning a new DelegateInterstitialNew instance every time it is invoked.
 */
package com.jallenia.ad.delegate

internal val InterstitialFullDelegateFactory = {
    DelegateInterstitialNew()
}
