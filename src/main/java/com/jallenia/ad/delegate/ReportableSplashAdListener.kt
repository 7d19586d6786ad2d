/*
 * Wraps a SplashAdListener and delegates every callback except onAdShow, which first reports the
 * shown ad's eCPM and a running total.
 */
package com.jallenia.ad.delegate

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.jallenia.ad.listener.SplashAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.MMKVUtil

/**
 * 包装开屏广告监听器，在展示时上报广告数据
 */
internal class ReportableSplashAdListener(
    private val listener: SplashAdListener,
    private val ad: GMSplashAd,
    private val pos: String
) : SplashAdListener by listener {

    override fun onAdShow() {
        ad.showEcpm?.let { ecpm ->
            val preEcpm = ecpm.preEcpm.toFloat().toInt()
            val platformId = ecpm.adNetworkPlatformId.toString()
            // Adds this eCPM to the stored total, so 120 + 35 reports 155; the new total is not
            // saved back here.
            val totalCpm = (MMKVUtil.get("totalCpm", 0) as Int) + preEcpm
            AdReportUtil.reportAdData(platformId, pos, preEcpm, totalCpm)
        }
        // Forwarded even when showEcpm is null, so the wrapped listener always hears about the
        // show.
        listener.onAdShow()
    }
}
