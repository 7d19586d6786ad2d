package com.jallenia.ad.net

/**
 * @param isShowAd "1" 开启广告
 */
data class AdSwitchBean(val isShowAd: String?)
