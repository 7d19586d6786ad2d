/*
 * Robolectric tests of reward, interstitial and full-screen video ads, and of the pools they share
 * with feed. start sets up the library with a reward unit and returns an activity; by default the
 * unit has no pool and allows one request at a time. close clicks the view tagged "close", and the
 * callbacks append short names to events. Each test shows an ad and waits for the expected event
 * list. Where set, it checks the position the show report sent: 2 for reward, 3 for interstitial,
 * 5 for full video.
 */
package com.jallenia.ad

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.jallenia.ad.TestAds.reportedPos
import com.jallenia.ad.TestAds.waitFor
import com.jallenia.ad.delegate.DelegateFeed
import com.jallenia.ad.delegate.DelegateFull
import com.jallenia.ad.delegate.DelegateInterstitialNew
import com.jallenia.ad.delegate.DelegateRewardVideo
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.listener.InterstitialFullAdListener
import com.jallenia.ad.listener.RewardedAdListener
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.util.MMKVUtil
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullScreenAdsTest {
    private val server = TestAds.reportServer()
    private val events = mutableListOf<String>()

    @After
    fun stop() {
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
        server.shutdown()
    }

    private fun start(reward: AdConfig.AdUnit = AdConfig.AdUnit("reward", poolMax = 0, reqMax = 1)): FragmentActivity {
        TestAds.init(TestAds.config(reward = reward))
        return TestAds.activity().first
    }

    private fun FragmentActivity.close() = window.decorView.findViewWithTag<View>("close").performClick()

    private fun showReward(activity: FragmentActivity) = SQAdBridgeMRewardVideoAdDelegate2()
        .showRewardAd(activity, { events += "show" }, { events += "invalid" }, { events += "reward" })

    @Test
    fun rewardVideoShowsAndRewards() {
        // With poolMax 1, a refill starts after the first ad is taken.
        val activity = start(AdConfig.AdUnit("reward", poolMax = 1, reqMax = 1))
        showReward(activity)
        waitFor { events == listOf("show") }
        assertEquals("2", server.reportedPos())
        activity.close()
        waitFor { events == listOf("show", "reward") }
        // The next ad comes from the pool; its refill fails, which is no failure of the shown ad.
        waitFor { TestAds.pool(DelegateRewardVideo::class.java).size == 1 }
        // Waiting for the pool before setStandIn lets the first refill succeed before loads start
        // failing.
        GMMediationAdSdk.setStandIn(40000, "0")
        showReward(activity)
        // Three events means show, reward, show: the pooled ad showed even though loading now
        // fails.
        waitFor { events.size == 3 }
        assertEquals("show", events.last())
        activity.close()
        waitFor { events == listOf("show", "reward", "show", "reward") }
    }

    @Test
    fun rewardLoadOrShowFailureIsInvalid() {
        val activity = start()
        // With loads failing, the show ends in invalid and never in show.
        GMMediationAdSdk.setStandIn(40000, "0")
        showReward(activity)
        waitFor { events == listOf("invalid") }
        GMMediationAdSdk.setStandIn(0, "0")
        showReward(activity)
        // Finishing the activity instead of closing the ad must also end in invalid.
        activity.finish()
        waitFor { events == listOf("invalid", "invalid") }
    }

    /** Fills the pool, then takes its ad while the main looper, where the stand-in calls back, stands still. */
    private fun <T> takePooled(activity: FragmentActivity, type: Class<*>, fill: suspend () -> T?, take: suspend () -> T?) {
        var pooled: T? = null
        // fill runs in the activity's lifecycleScope on the main thread, and the wait ends once it
        // has set pooled.
        activity.lifecycleScope.launch { pooled = fill() }
        waitFor { pooled != null }
        // take runs on another thread through runBlocking; if it waited for the refill, get would
        // time out after 5 seconds and fail. It must return the very ad that fill pooled.
        assertSame(pooled, CompletableFuture.supplyAsync { runBlocking { take() } }.get(5, TimeUnit.SECONDS))
        // Then the refill lands: the pool holds one ad again, and it is a new one.
        waitFor { TestAds.pool(type).size == 1 }
        assertNotSame(pooled, TestAds.pool(type).peek())
    }

    @Test
    fun aPooledAdIsTakenWithoutWaitingForTheRefill() {
        TestAds.init(TestAds.config(reward = AdConfig.AdUnit("reward", poolMax = 1), feed = AdConfig.AdUnit("feed", poolMax = 1)))
        val activity = TestAds.activity().first
        // One object serves all three listener types. onVideoComplete is overridden because two of
        // the interfaces give it a body.
        val listener = object : RewardedAdListener, InterstitialFullAdListener, FeedAdListener {
            override fun onAdPeekFromPool() {
                events += "peek"
            }

            override fun onBeforeAdRequest(reqNo: Int) {
                events += "request"
            }

            override fun onVideoComplete() {}
        }
        val reward = DelegateRewardVideo()
        takePooled(activity, DelegateRewardVideo::class.java, { reward.request(activity, true) }, { reward.load(activity, listener) })
        val interstitial = DelegateInterstitialNew()
        takePooled(activity, DelegateInterstitialNew::class.java, { interstitial.request(activity, true) }, { interstitial.load(activity, listener) })
        val full = DelegateFull()
        takePooled(activity, DelegateFull::class.java, { full.request(activity, true) }, { full.load(activity, listener) })
        val feed = DelegateFeed(activity)
        // The feed fill passes isPreload true, so its ad stays pooled. The take passes false, so
        // it pops the ad and starts a refill with no listener.
        takePooled(activity, DelegateFeed::class.java, { feed.load(activity, null, null, true) }, { feed.load(activity, null, listener, false) })
        // Only peeks reach the listener; a request event would mean a take started its own load.
        assertEquals(List(4) { "peek" }, events)
    }

    /** Shows one ad through [show], checks the reported position, closes it and checks the events. */
    private fun showReportAndClose(pos: String, show: (FragmentActivity) -> Unit) {
        val activity = start()
        show(activity)
        waitFor { "show" in events }
        assertEquals(pos, server.reportedPos())
        activity.close()
        // Waiting on close alone and then checking the whole list proves nothing else fired in
        // between.
        waitFor { events.last() == "close" }
        assertEquals(listOf("loaded", "show", "close"), events)
    }

    @Test
    fun interstitialShowsReportsAndCloses() = showReportAndClose("3") { activity ->
        SQAdBridgeMInterstitialAdDelegate2().showInterstitialAd(activity, { events += "loaded" }, { events += "show" }, { events += "close" })
    }

    @Test
    fun interstitialLoadsBeyondReqMaxAreRefused() {
        val activity = start()
        val delegate = SQAdBridgeMInterstitialAdDelegate2()
        val listener = object : InterstitialFullAdListener {
            override fun onRequestExceedLimit(limit: Int) {
                events += "limit $limit"
            }

            override fun onInterstitialFullAdLoad() {
                events += "loaded"
            }
        }
        // Both requests start without waiting for each other, so with reqMax 1 the second is
        // refused while the first is still loading. That is why the limit event comes first, and
        // it carries reqMax.
        repeat(2) { activity.lifecycleScope.launch { delegate.request(activity, false, listener) } }
        waitFor { events.size == 2 }
        assertEquals(listOf("limit 1", "loaded"), events)
    }

    @Test
    fun fullVideoShowsReportsAndCloses() = showReportAndClose("5") { activity ->
        SQAdBridgeMFullAdDelegate2().showFullAd(activity, { events += "loaded" }, { events += "show" }, { events += "close" })
    }

    @Test
    fun fullVideoWithAdsOffCloses() {
        val activity = start()
        // With the switch saved off, the full ad reports only close: no load and no show.
        MMKVUtil.save("ad_switch", false)
        SQAdBridgeMFullAdDelegate2().showFullAd(activity, { events += "loaded" }, { events += "show" }, { events += "close" })
        waitFor { events == listOf("close") }
    }
}
