/*
 * Builds request slots for the ad SDK's feed, interstitial, full-screen interstitial, rewarded
 * video and splash formats, each on its own builder with fixed settings. All five get a freshly
 * built option object from buildGMAdSlotGDTOption. The full-screen and rewarded slots read a user
 * id through SQAdManager.adConfig.inject, so that config must be set before either is built.
 * getAndroidId returns a random per-process id.
 */
package com.jallenia.ad.util

import android.app.Activity
import com.bytedance.msdk.adapter.util.UIUtils
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption
import com.jallenia.ad.SQAdManager
import com.didichuxing.doraemonkit.util.ScreenUtils
import com.didichuxing.doraemonkit.util.Utils
import java.util.UUID

object AdUtil {
    /**
     * Rebuilt on every call, so no two slots share one option instance; it mutes autoplay and
     * detail-page playback and turns user control off.
     */
    private fun buildGMAdSlotGDTOption(): GMAdSlotGDTOption = GMAdSlotGDTOption.Builder()
        .setGDTAutoPlayMuted(true)
        .setGDTDetailPageMuted(true)
        .setGDTEnableDetailPage(true)
        .setGDTEnableUserControl(false)
        .setAutoPlayPolicy(1)
        .setDownAPPConfirmPolicy(1)
        .build()

    /**
     * By default this asks for one ad as wide as the screen; the height of 0 and adType are passed
     * to the builder as given.
     */
    fun getAdSlotFeed(adWidth: Int = ScreenUtils.getScreenWidth(), adHeight: Int = 0, adCount: Int = 1, adType: Int = 1): GMAdSlotNative =
        GMAdSlotNative.Builder()
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setGMAdSlotGDTOption(buildGMAdSlotGDTOption())
            .setAdStyleType(adType)
            .setImageAdSize(adWidth, adHeight)
            .setAdCount(adCount)
            .setBidNotify(true)
            .setMuted(false)
            .setVolume(1f)
            .setDownloadType(0)
            .build()

    fun getAdSlotInterstitial(): GMAdSlotInterstitial =
        GMAdSlotInterstitial.Builder()
            .setGMAdSlotGDTOption(buildGMAdSlotGDTOption())
            .setImageAdSize(ScreenUtils.getScreenWidth(), 0)
            .setDownloadType(0)
            .build()

    /**
     * isLandscape picks the orientation value sent to the builder: true sends 2, false sends 1;
     * width and height default to the full screen size.
     */
    fun getAdSlotInterstitialFull(
        adWidth: Int = ScreenUtils.getScreenWidth(),
        adHeight: Int = ScreenUtils.getScreenHeight(),
        isLandscape: Boolean = false
    ): GMAdSlotInterstitialFull =
        GMAdSlotInterstitialFull.Builder()
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setGMAdSlotGDTOption(buildGMAdSlotGDTOption())
            .setMuted(false)
            .setBidNotify(true)
            .setImageAdSize(adWidth, adHeight)
            .setVolume(1f)
            .setUserID(SQAdManager.adConfig.inject.getUserId(Utils.getApp()))
            .setOrientation(if (isLandscape) 2 else 1)
            .build()

    fun getAdSlotRewardVideo(): GMAdSlotRewardVideo =
        GMAdSlotRewardVideo.Builder()
            .setMuted(false)
            .setVolume(1f)
            .setGMAdSlotGDTOption(buildGMAdSlotGDTOption())
            .setUserID(SQAdManager.adConfig.inject.getUserId(Utils.getApp()))
            .setOrientation(1)
            .setDownloadType(0)
            .setBidNotify(true)
            .build()

    /**
     * Sizes the splash from the given activity through the SDK's UIUtils rather than ScreenUtils,
     * turns preloading off and passes 4000 to setTimeOut.
     */
    fun getAdSlotSplash(activity: Activity): GMAdSlotSplash =
        GMAdSlotSplash.Builder()
            .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity))
            .setSplashPreLoad(false)
            .setMuted(false)
            .setVolume(1f)
            .setTimeOut(4000)
            .setBidNotify(true)
            .setSplashButtonType(1)
            .setGMAdSlotGDTOption(buildGMAdSlotGDTOption())
            .setDownloadType(0)
            .build()

    /**
     * Random id, generated once per process
     */
    private val mAndroidId by lazy { UUID.randomUUID().toString() }
    /**
     * The value comes from the lazy UUID above and is not read from the device, so it differs
     * after every process restart.
     */
    fun getAndroidId(): String {
        return mAndroidId
    }
}
