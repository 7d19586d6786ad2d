/*
 * Tests the splash flow under Robolectric. Each test calls start to re-init the library through
 * TestAds with its own splash config and to get a visible activity with a container. It then shows
 * a splash through a DelegateSplash and plays the user by tapping the buttons the stub splash tags
 * "skip" and "close". The shows and finished fields count the callbacks, while waitFor and settle
 * run the main looper that the stub SDK posts its callbacks to. GMMediationAdSdk.setStandIn picks
 * whether loads fill or fail, the "ad_switch" MMKV key turns ads on or off, and ReSplashHelper's
 * static flags hold the hot-splash state.
 */
package com.jallenia.ad

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.jallenia.ad.TestAds.reportedPos
import com.jallenia.ad.TestAds.settle
import com.jallenia.ad.TestAds.waitFor
import com.jallenia.ad.delegate.DelegateFull
import com.jallenia.ad.delegate.DelegateInterstitialNew
import com.jallenia.ad.delegate.DelegateRewardVideo
import com.jallenia.ad.delegate.DelegateSplash
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.ReSplashHelper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started server. Building
     * it also stores the server's address under RetrofitFactory.SERVER_PROPERTY.
     */
    private val server = TestAds.reportServer()
    /**
     * These counters are raised by the show and finish callbacks that cold and the direct
     * showSplashAd calls pass in. Tests that loop reset finished by hand between rounds.
     */
    private var shows = 0
    private var finished = 0

    @After
    fun stop() {
        // Removes the address that reportServer stored, then shuts the server down, so neither
        // outlives this test.
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
        server.shutdown()
    }

    /**
     * Re-inits the whole library, so a second call in one test starts over with the new splash
     * config. Reward gets poolMax 1 so the tests can watch its pool fill, and preloadTime defaults
     * to 1.
     */
    private fun start(splash: AdConfig.Splash, preloadTime: Int = 1): Pair<FragmentActivity, FrameLayout> {
        TestAds.init(TestAds.config(splash, reward = AdConfig.AdUnit("reward", poolMax = 1), preloadTime = preloadTime))
        return TestAds.activity()
    }

    /**
     * Shows the splash as a cold splash. It passes 0 as the last argument, which the hot-splash
     * tests leave out, and counts callbacks in shows and finished.
     */
    private fun DelegateSplash.cold(activity: FragmentActivity, container: FrameLayout) =
        showSplashAd(activity, container, { shows++ }, { finished++ }, 0)

    /**
     * findViewWithTag searches the whole tree, so it reaches buttons inside the ad view the stub
     * adds to the container. A tag that no view carries gives null, and the click then throws and
     * fails the test.
     */
    private fun View.tap(tag: String) = findViewWithTag<View>(tag).performClick()

    @Test
    fun coldSplashShowsUntilTheCapThenFinishes() {
        // coldSplashAdMax 2 allows two splashes: the first shows, a skip brings the second, and
        // closing that one finishes.
        val (activity, container) = start(AdConfig.Splash("splash", coldSplashAdMax = 2))
        // SQAdBridgeMSplashAdDelegate2 is built with the activity, and its invoke gives the
        // DelegateSplash that cold needs.
        val splash = SQAdBridgeMSplashAdDelegate2(activity)()
        splash.cold(activity, container)
        // The stub calls onAdShow right after adding its view, so one show means exactly one child
        // in the container. The first report the server got carries pos "1".
        waitFor { shows == 1 }
        assertEquals(1, container.childCount)
        assertEquals("1", server.reportedPos())
        // With preloadTime 1, the reward pool fills to its poolMax of 1 while the splash is still
        // up. The interstitial and full pools fill to the 1 that TestAds gives them.
        waitFor { TestAds.pool(DelegateRewardVideo::class.java).size == 1 }
        waitFor { TestAds.pool(DelegateInterstitialNew::class.java).size == 1 && TestAds.pool(DelegateFull::class.java).size == 1 }
        // This skip uses the first of the two allowed splashes, so another splash shows instead of
        // a finish.
        container.tap("skip")
        waitFor { shows == 2 }
        // Close fires the stub's onAdDismiss. With the cap of 2 reached, this finishes and shows
        // stays at 2.
        container.tap("close")
        waitFor { finished == 1 }
        assertEquals(2, shows)
        splash.onDestroy()
        assertEquals(0, container.childCount)
    }

    @Test
    fun theCapPreloadsThePoolsWhenPreloadTimeIsNotReached() {
        // coldSplashAdMax 1 makes the first skip the last splash. preloadTime 5, against 1 in the
        // test above, keeps the pools from filling while it shows.
        val (activity, container) = start(AdConfig.Splash("splash", coldSplashAdMax = 1), preloadTime = 5)
        val splash = DelegateSplash(activity)
        splash.cold(activity, container)
        waitFor { shows == 1 }
        // settle gives loads 300 ms to happen, so the empty pool below is not just a matter of
        // timing.
        settle()
        assertTrue(TestAds.pool(DelegateRewardVideo::class.java).isEmpty())
        container.tap("skip")
        // The skip reaches the cap, which both finishes the splash and starts filling all three
        // pools.
        waitFor { finished == 1 && TestAds.pool(DelegateRewardVideo::class.java).size == 1 }
        waitFor { TestAds.pool(DelegateInterstitialNew::class.java).size == 1 && TestAds.pool(DelegateFull::class.java).size == 1 }
    }

    @Test
    fun adsOffOrNoSplashIdFinishWithoutLoading() {
        // There are two rounds. For "splash", ad_switch is saved false, so ads are off. For "", it
        // is saved true, so ads are on but there is no splash id. Both rounds must finish with
        // nothing shown or added.
        for (id in listOf("splash", "")) {
            val (activity, container) = start(AdConfig.Splash(id, coldSplashAdMax = 2))
            MMKVUtil.save("ad_switch", id.isEmpty())
            DelegateSplash(activity).cold(activity, container)
            waitFor { finished == 1 }
            // settle checks that no late show follows the finish.
            settle()
            assertEquals(0, shows)
            assertEquals(0, container.childCount)
            // Only finished is reset, so shows must stay 0 over both rounds.
            finished = 0
        }
    }

    @Test
    fun loadFailuresCountByErrorCode() {
        val (activity, container) = start(AdConfig.Splash("splash", coldSplashAdMax = 2))
        val splash = DelegateSplash(activity)
        // From here every load fails with code 20001. These failures raise loadedSplashCount to 2,
        // the coldSplashAdMax, and the 700 ms settle shows it goes no further.
        GMMediationAdSdk.setStandIn(20001, "0")
        splash.cold(activity, container)
        waitFor { splash.loadedSplashCount == 2 }
        settle(700)
        assertEquals(2, splash.loadedSplashCount)

        // Each case uses a new delegate, whose count starts again at 0.
        val second = DelegateSplash(activity)
        GMMediationAdSdk.setStandIn(20005, "0")
        second.cold(activity, container)
        // With code 20005, the first failure saves "1" under firstSplashError while the count is
        // still 0. Later failures then count up to 2, as with 20001.
        waitFor { MMKVUtil.get("firstSplashError") == "1" }
        assertEquals(0, second.loadedSplashCount)
        waitFor { second.loadedSplashCount == 2 }

        val third = DelegateSplash(activity)
        // Failures with code 40000 leave the count at 0 through 1200 ms.
        GMMediationAdSdk.setStandIn(40000, "0")
        third.cold(activity, container)
        settle(1200)
        assertEquals(0, third.loadedSplashCount)
        // The stub reads the fail code when a load starts, so the show that follows proves the
        // delegate started a new load after this switch. Only that filled load counts, giving 1.
        GMMediationAdSdk.setStandIn(0, "0")
        waitFor { shows == 1 }
        assertEquals(1, third.loadedSplashCount)
    }

    @Test
    fun hotSplashShowsOnceAndClearsReSplash() {
        val (activity, container) = start(AdConfig.Splash("splash"))
        // This test sets isReSplash first and leaves out the last argument that cold passes. The
        // report then carries pos "-1" rather than the cold test's "1".
        ReSplashHelper.isReSplash = true
        SQAdBridgeMSplashAdDelegate2(activity)().showSplashAd(activity, container, { shows++ }, { finished++ })
        waitFor { shows == 1 }
        assertEquals("-1", server.reportedPos())
        // A single skip finishes here, and no second splash follows. It is checked without waitFor
        // because the stub's skip button calls onAdSkip inside the click itself.
        container.tap("skip")
        assertEquals(1, finished)
        assertFalse(ReSplashHelper.isReSplash)
    }

    @Test
    fun hotSplashFailuresFinish() {
        val (activity, container) = start(AdConfig.Splash("splash"))
        // This view is never added to a window, so the stub's showAd fails the show through
        // onAdShowFail.
        val detached = FrameLayout(activity)
        // A show that fails, a load that fails, ads turned off.
        for ((failCode, target, adsOn) in listOf(Triple(0, detached, true), Triple(1, container, true), Triple(0, container, false))) {
            ReSplashHelper.isReSplash = true
            // Fail code 1 makes the load fail in the second round, while 0 lets the other two
            // rounds load.
            GMMediationAdSdk.setStandIn(failCode, "0")
            MMKVUtil.save("ad_switch", adsOn)
            DelegateSplash(activity).showSplashAd(activity, target, { shows++ }, { finished++ })
            waitFor { finished == 1 }
            settle()
            // settle runs first, so a second finish would show up here.
            assertEquals(1, finished)
            assertFalse(ReSplashHelper.isReSplash)
            finished = 0
        }
        assertEquals(0, shows)
    }

    @Test
    fun returnFromBackgroundStartsTheReSplashActivityAfterTheLimit() {
        // reSplashTimeLimit 3000 is the background time that must pass before a return starts
        // reSplashActivity.
        val (activity, _) = start(AdConfig.Splash("splash", reSplashTimeLimit = 3000, reSplashActivity = Activity::class.java))
        // The host's part: the process lifecycle that init registered ReSplashHelper on.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The state is set to STARTED first, so the CREATED at the top of each round counts as a
        // move to the background.
        process.currentState = Lifecycle.State.STARTED
        // Drops the starts recorded so far, so the check below only sees what a return from the
        // background starts.
        shadowOf(activity).clearNextStartedActivities()
        ReSplashHelper.isReSplash = false
        // 2000 ms is under the 3000 ms limit and starts nothing. 3000 ms starts Activity and sets
        // isReSplash, so the limit counts as reached at equality.
        for ((background, started) in listOf(2000L to false, 3000L to true)) {
            process.currentState = Lifecycle.State.CREATED
            // idleFor moves Robolectric's clock on by the background time without waiting in real
            // time.
            shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(background))
            process.currentState = Lifecycle.State.STARTED
            // nextStartedActivity also removes the start it returns. When there is none, the ?.
            // calls give null and the comparison gives false.
            assertEquals(started, shadowOf(activity).nextStartedActivity?.component?.className == Activity::class.java.name)
            assertEquals(started, ReSplashHelper.isReSplash)
        }
    }

    @Test
    fun noReSplashOnASplashActivityOrWhenExcluded() {
        // The activity is a FragmentActivity, the configured coldSplashActivity, so a return to it
        // starts nothing.
        val (activity, _) = start(AdConfig.Splash("splash", reSplashActivity = Activity::class.java,
            coldSplashActivity = FragmentActivity::class.java))
        // onStop and onStart are called directly here, without going through the process
        // lifecycle.
        ReSplashHelper.onStop(activity)
        ReSplashHelper.onStart(activity)
        assertNull(shadowOf(activity).nextStartedActivity)

        val (other, _) = start(AdConfig.Splash("splash", reSplashActivity = Activity::class.java))
        ReSplashHelper.onStop(other)
        // excludeAllScene suppresses only one return: onStart resets it to false, as the next line
        // checks.
        ReSplashHelper.excludeAllScene = true
        ReSplashHelper.onStart(other)
        assertFalse(ReSplashHelper.excludeAllScene)
        assertNull(shadowOf(other).nextStartedActivity)
    }
}
