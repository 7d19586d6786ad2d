/*
 * Shows a splash ad again when the app returns to the foreground after enough time in the
 * background. init() must run first, so that this object observes the whole-process lifecycle.
 * onStop records when the process went to the background, and onStart compares that time with the
 * configured limit. On a match, onStart either launches the configured re-splash activity or only
 * sets isReSplash when no such activity is configured. excludeAllScene makes the next onStart do
 * nothing and stops onStop from recording a new background time.
 */
package com.jallenia.ad.util

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.jallenia.ad.SQAdManager
import com.didichuxing.doraemonkit.util.ActivityUtils
import com.didichuxing.doraemonkit.util.Utils

/** 处理后台重启后启动开屏广告 */
object ReSplashHelper : DefaultLifecycleObserver {
    private const val TAG = "SQAd.ReSplash"

    /**
     * Reset on every onStop, so at most one re-splash activity is launched per return to the
     * foreground.
     */
    private var launchCounts = 0
    private var frontCounts = 0
    /**
     * Zero means that no background time is pending, either because none was recorded or because a
     * re-splash already used it.
     */
    private var goToBackgroundTimestamp: Long = 0

    // public
    /** 是否切后台显示广告页 */
    var isReSplash: Boolean = false  // 切后台显示广告

    /** 从后台切回到前台 */
    var isFromBack: Boolean = false
    var splashBreakBack: Boolean = false  // 非首次回到前台

    /** 为 true 时跳过下一次回到前台的处理 */
    var excludeAllScene: Boolean = false

    private fun fromBackground(): Boolean {
        return goToBackgroundTimestamp > 0
    }

    private fun shouldShowSplash(): Boolean {
        val now = SystemClock.elapsedRealtime()

        if (SQAdManager.isShowAd()
            && SQAdManager.adConfig.splash.id.isNotEmpty()
            && goToBackgroundTimestamp != 0L
        ) {
            // For example, a background time of 10000 ms, a return at 15000 ms and a limit of 3000
            // ms give 5000 >= 3000, so the splash shows.
            if ((now - goToBackgroundTimestamp) >= SQAdManager.adConfig.splash.reSplashTimeLimit) {
                return true
            }
        }

        return false
    }

    fun init() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        if (excludeAllScene) {
            excludeAllScene = false
            return
        }

        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            val className = topActivity.componentName.className
            // Nothing happens while a splash activity is on top, so one splash does not launch
            // another.
            if (className == SQAdManager.adConfig.splash.reSplashActivity?.name
                || className == SQAdManager.adConfig.splash.coldSplashActivity?.name
            ) {
                return
            }

            if (fromBackground()) {
                isFromBack = true
            }

            if (shouldShowSplash()) {
                if (SQAdManager.adConfig.splash.reSplashActivity == null) {
                    // Clearing the time stops another re-splash until the next onStop records a
                    // new one.
                    goToBackgroundTimestamp = 0
                    isReSplash = true
                } else {
                    val top: ContextWrapper = ActivityUtils.getTopActivity() ?: Utils.getApp()

                    val isActivity = top is Activity
                    LogUtil.w(TAG, "onAppForeground shouldShowSplash :$isActivity")
                    if (++launchCounts == 1) {
                        goToBackgroundTimestamp = 0
                        isReSplash = true
                        val fromBack = Intent(
                            top,
                            SQAdManager.adConfig.splash.reSplashActivity!!
                        )
                        // A context that is not an Activity needs a new task to start an activity.
                        if (!isActivity) {
                            fromBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }

                        top.startActivity(fromBack)
                        if (isActivity) {
                            top.overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                            )
                        }
                    }

                }
            }

            // Only starts with a top activity are counted, so the second and later of them set
            // splashBreakBack.
            if (frontCounts > 0) {
                splashBreakBack = true
            }
            ++frontCounts
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        launchCounts = 0

        // The flag stays set here, so the next onStart clears it and skips its own handling.
        if (excludeAllScene) {
            return
        }

        goToBackgroundTimestamp = SystemClock.elapsedRealtime()
    }
}
