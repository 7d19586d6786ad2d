package com.jallenia.ad

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.jallenia.ad.TestAds.reportedPos
import com.jallenia.ad.TestAds.waitFor
import com.jallenia.ad.delegate.DelegateRewardVideo
import com.jallenia.ad.listener.InterstitialFullAdListener
import com.jallenia.ad.listener.RewardedAdListener
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.util.MMKVUtil
import kotlinx.coroutines.launch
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
        val activity = start()
        showReward(activity)
        waitFor { events == listOf("show") }
        assertEquals("2", server.reportedPos())
        activity.close()
        waitFor { events == listOf("show", "reward") }
    }

    @Test
    fun rewardLoadOrShowFailureIsInvalid() {
        val activity = start()
        GMMediationAdSdk.setStandIn(40000, "0")
        showReward(activity)
        waitFor { events == listOf("invalid") }
        GMMediationAdSdk.setStandIn(0, "0")
        showReward(activity)
        activity.finish()
        waitFor { events == listOf("invalid", "invalid") }
    }

    @Test
    fun aPooledRewardIsTakenAndThePoolRefilled() {
        val activity = start(AdConfig.AdUnit("reward", poolMax = 1, reqMax = 1))
        val delegate = DelegateRewardVideo()
        var pooled: GMRewardAd? = null
        var shown: GMRewardAd? = null
        activity.lifecycleScope.launch { pooled = delegate.request(activity, true) }
        waitFor { pooled != null }
        activity.lifecycleScope.launch {
            shown = delegate.load(activity, object : RewardedAdListener {
                override fun onAdPeekFromPool() {
                    events += "peek"
                }
            })
        }
        waitFor { shown != null }
        assertSame(pooled, shown)
        assertEquals(listOf("peek"), events)
        val pool = TestAds.pool(DelegateRewardVideo::class.java)
        assertEquals(1, pool.size)
        assertNotSame(shown, pool.peek())
    }

    @Test
    fun interstitialShowsReportsAndCloses() {
        val activity = start()
        SQAdBridgeMInterstitialAdDelegate2().showInterstitialAd(activity, { events += "loaded" }, { events += "show" }, { events += "close" })
        waitFor { "show" in events }
        assertEquals("3", server.reportedPos())
        activity.close()
        waitFor { events.last() == "close" }
        assertEquals("loaded", events.first())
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
        repeat(2) { activity.lifecycleScope.launch { delegate.request(activity, false, listener) } }
        waitFor { events.size == 2 }
        assertEquals(listOf("limit 1", "loaded"), events)
    }

    @Test
    fun fullVideoShowsReportsAndCloses() {
        val activity = start()
        SQAdBridgeMFullAdDelegate2().showFullAd(activity, { events += "loaded" }, { events += "show" }, { events += "close" })
        waitFor { "show" in events }
        assertEquals("5", server.reportedPos())
        activity.close()
        waitFor { events.last() == "close" }
    }

    @Test
    fun fullVideoWithAdsOffCloses() {
        val activity = start()
        MMKVUtil.save("ad_switch", false)
        SQAdBridgeMFullAdDelegate2().showFullAd(activity, { events += "loaded" }, { events += "show" }, { events += "close" })
        waitFor { events == listOf("close") }
    }
}
