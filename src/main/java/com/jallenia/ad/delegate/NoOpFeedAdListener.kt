/*
 * Implements FeedAdListener without overriding anything, relying on its defaults.
 */
package com.jallenia.ad.delegate

import com.jallenia.ad.listener.FeedAdListener

internal class NoOpFeedAdListener : FeedAdListener
