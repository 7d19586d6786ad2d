/*
 * Lambda building a fresh DelegateFull each time it is invoked.
 */
package com.jallenia.ad.delegate

internal val FullAdDelegateFactory = {
    DelegateFull()
}
