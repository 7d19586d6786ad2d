/*
 * Holds everything the library is set up with: the app's identity strings sent with reports, the
 * Inject callback the app implements, and one settings object per ad type. Each AdUnit's poolMax
 * caps how many loaded ads its pool keeps. The default of 0 keeps none, so no refill ever starts.
 */
package com.jallenia.ad

import android.app.Activity
import android.content.Context

/**
 * 广告配置
 * @param preloadTime 冷启动开屏展示到第几次时预加载激励视频、插屏和全屏视频
 */
class AdConfig(
    val projectId: String,
    val channel: String,
    val version: String,
    val appClient: String,
    val inject: Inject,
    val splash: Splash = Splash(),
    val interstitial: AdUnit = AdUnit(),
    val reward: AdUnit = AdUnit(),
    val full: AdUnit = AdUnit(),
    val feed: AdUnit = AdUnit(),
    val preloadTime: Int = 1,
) {
    /** 由应用实现 */
    interface Inject {
        fun getUserId(context: Context): String
    }

    /**
     * @param coldSplashAdMax 冷启动最多展示几次开屏
     * @param reSplashTimeLimit 切后台至少多少毫秒后回到前台才展示开屏
     */
    class Splash(
        val id: String = "",
        val coldSplashAdMax: Int = 1,
        val reSplashTimeLimit: Long = 0,
        val reSplashActivity: Class<out Activity>? = null,
        val coldSplashActivity: Class<out Activity>? = null,
    )

    /**
     * @param poolMax 预加载池的广告数
     * @param reqMax 同时进行的请求数上限
     */
    class AdUnit(val id: String = "", val poolMax: Int = 0, val reqMax: Int = 1)
}
