/*
 * Holds the Application and AdConfig that the rest of the library reads. init must run first,
 * because MMKVUtil and the delegates read these lateinit fields and throw before they are set.
 */
package com.jallenia.ad

import android.app.Application
import android.os.SystemClock
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.didichuxing.doraemonkit.util.Utils
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.ReSplashHelper

/**
 * 广告库入口：应用启动时调用 [init]
 */
object SQAdManager {
    lateinit var app: Application
    lateinit var adConfig: AdConfig

    /** init 时的 uptime */
    var appAttachTime = 0L

    /** 广告开关，未获取时默认开启 */
    fun isShowAd(): Boolean = MMKVUtil.get("ad_switch", true) as Boolean

    fun init(app: Application, config: AdConfig) {
        this.app = app
        adConfig = config
        appAttachTime = SystemClock.uptimeMillis()
        Utils.init(app)
        GMMediationAdSdk.initialize(app)
        ReSplashHelper.init()
    }
}
