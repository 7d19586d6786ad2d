package com.jallenia.ad.delegate

/**
 * 默认空实现
 */
internal val EmptySplashAdAction = {}
