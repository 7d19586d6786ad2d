/*
 * Robolectric tests of feed ads. start sets up the library and an activity holding a LinearLayout
 * container, and gets a DelegateFeed from the bridge. Each test then renders into the container
 * and waits for the events its listener records in order.
 */
package com.jallenia.ad

import android.view.View
import android.widget.LinearLayout
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.jallenia.ad.TestAds.reportedPos
import com.jallenia.ad.TestAds.waitFor
import com.jallenia.ad.delegate.DelegateFeed
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.util.Md5Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own report server, which stop
     * shuts down.
     */
    private val server = TestAds.reportServer()
    private val events = mutableListOf<String>()
    private val listener = object : FeedAdListener {
        override fun onSingleLoaded(ad: GMNativeAd) {
            events += "loaded"
        }

        override fun onRenderSuccess(adView: View) {
            events += "rendered"
        }

        override fun onAdShow() {
            events += "show"
        }

        override fun onAdClick() {
            events += "click"
        }

        override fun onDislike() {
            events += "dislike"
        }

        override fun onAdLoadedFail() {
            events += "fail"
        }
    }

    @After
    fun stop() {
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
        server.shutdown()
    }

    private fun start(): Pair<DelegateFeed, LinearLayout> {
        TestAds.init()
        val (activity, frame) = TestAds.activity()
        val container = LinearLayout(activity)
        frame.addView(container)
        return SQAdBridgeMFeedAdDelegate2(activity)() to container
    }

    @Test
    fun feedAdRendersIntoTheContainer() {
        val (feed, container) = start()
        feed.renderFeedAd(container, listener)
        waitFor { "show" in events }
        assertEquals(listOf("loaded", "rendered", "show"), events)
        // The show report carries the feed position "4" from SQNativeAdListener.onAdShow.
        assertEquals("4", server.reportedPos())
        container.getChildAt(0).performClick()
        assertEquals("click", events.last())
        feed.onDestroy()
        // After onDestroy the container must hold no views.
        assertEquals(0, container.childCount)
    }

    @Test
    fun dislikeEmptiesAndHidesTheContainer() {
        val (feed, container) = start()
        feed.renderFeedAd(container, listener)
        waitFor { "rendered" in events }
        // The rendered ad carries a view tagged "dislike"; clicking it must empty and hide the
        // container.
        container.findViewWithTag<View>("dislike").performClick()
        assertEquals("dislike", events.last())
        assertEquals(0, container.childCount)
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun aFailedLoadHidesAnEmptyContainer() {
        val (feed, container) = start()
        // After setStandIn(40000, "0") the test expects the load to fail.
        GMMediationAdSdk.setStandIn(40000, "0")
        feed.renderFeedAd(container, listener)
        waitFor { "fail" in events }
        // Hiding is awaited separately, since it need not have happened by the time fail is
        // recorded.
        waitFor { container.visibility == View.GONE }
    }

    @Test
    fun rendersBeyondReqMaxStillLoad() {
        val (feed, container) = start()
        // Renders run one after another, each awaited before the next. Going past reqMax works
        // only if every finished request lowers the in-flight count.
        repeat(SQAdManager.adConfig.feed.reqMax + 2) { n ->
            feed.renderFeedAd(container, listener)
            waitFor { events.count { it == "rendered" } == n + 1 }
        }
    }

    @Test
    fun md5GivesTheUsualHex() {
        // The expected value is the MD5 digest of "abc" in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"))
    }
}
