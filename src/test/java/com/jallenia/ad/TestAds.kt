/*
 * Shared setup for the splash tests. config builds an AdConfig whose interstitial and full units
 * stay fixed, and init starts SQAdManager with it, then resets the stub SDK and the delegates'
 * static pools. reportServer and reportedPos stand up and read a local eCPM report endpoint, and
 * activity supplies a visible activity with an empty container. waitFor and settle pump the main
 * looper in 10 ms steps against a real-time deadline, because the stub SDK delivers its callbacks
 * as posts to that looper.
 */
package com.jallenia.ad

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.jallenia.ad.delegate.DelegateFeed
import com.jallenia.ad.delegate.DelegateFull
import com.jallenia.ad.delegate.DelegateInterstitialNew
import com.jallenia.ad.delegate.DelegateRewardVideo
import com.google.gson.Gson
import com.jallenia.ad.net.RetrofitFactory
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the app's start, an activity with a container, and waiting on the main looper. */
object TestAds {
    /** Interstitial and full keep their config for the whole run, so every test uses these. */
    val interstitial = AdConfig.AdUnit("inter", poolMax = 1, reqMax = 1)
    val full = AdConfig.AdUnit("full", poolMax = 1, reqMax = 1)

    /**
     * Reward and feed default to poolMax 0. SplashTest raises reward to 1 so it can watch that
     * pool fill.
     */
    fun config(
        splash: AdConfig.Splash = AdConfig.Splash("splash"),
        reward: AdConfig.AdUnit = AdConfig.AdUnit("reward", poolMax = 0, reqMax = 1),
        feed: AdConfig.AdUnit = AdConfig.AdUnit("feed", poolMax = 0, reqMax = 1),
        channel: String = "100",
        preloadTime: Int = 1,
    ) = AdConfig(
        "p1", channel, "1.0", "android",
        object : AdConfig.Inject {
            override fun getUserId(context: Context) = "user1"
        },
        splash, interstitial, reward, full, feed, preloadTime
    )

    /** Starts the library as the app does, with empty pools and loads that fill. */
    fun init(config: AdConfig = config()) {
        // SQAdManager.init runs first. Loads are then set to fill with eCPM "12.8", which undoes
        // any fail code that an earlier test or round left.
        SQAdManager.init(RuntimeEnvironment.getApplication(), config)
        GMMediationAdSdk.setStandIn(0, "12.8")
        for (type in listOf(DelegateRewardVideo::class.java, DelegateFull::class.java,
            DelegateInterstitialNew::class.java, DelegateFeed::class.java)) {
            // The pools and request counters are static (read with get(null)). Without this reset,
            // they would carry one test's or round's ads and counts into the next.
            pool(type).clear()
            (field(type, "sReqCnt") as AtomicInteger).set(0)
        }
    }

    /**
     * Reads a static field by name, private or not. A missing field throws NoSuchFieldException,
     * and a null value fails on !!.
     */
    private fun field(type: Class<*>, name: String): Any =
        type.getDeclaredField(name).apply { isAccessible = true }.get(null)!!

    /**
     * Each delegate class keeps its pool in a static sQueue, whose size the tests check after
     * loads fill.
     */
    fun pool(type: Class<*>) = field(type, "sQueue") as ConcurrentLinkedQueue<*>

    /** A report server on this machine that answers every request, for reading the eCPM reports. */
    fun reportServer() = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{\"code\":200,\"data\":null}")
        }
        start()
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, url("/").toString())
    }

    /** The pos of the next eCPM report the server got. */
    fun MockWebServer.reportedPos(): String {
        // takeRequest gives requests in arrival order and returns null after 5 s without one,
        // which !! turns into a failure. Each call consumes one report.
        val request = takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/cpmReport/report", request.path)
        // Gson reads the JSON body into a Map. A pos sent as a JSON string such as "1" or "-1"
        // comes back as a String, while a number would come back as a Double and fail the cast.
        return Gson().fromJson(request.body.readUtf8(), Map::class.java)["pos"] as String
    }

    fun activity(): Pair<FragmentActivity, FrameLayout> {
        // setup() drives the activity through to visible, which attaches its window. That makes
        // the container count as on screen for the splash stub's showAd.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        // setContentView needs androidx's generated R classes, which only an app build makes.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(container)
        return activity to container
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // The deadline is 5000 ms of wall clock, however far the looper clock has run.
        val end = System.currentTimeMillis() + 5000
        // The condition is checked before any step, so a condition that is already true returns at
        // once.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            step()
        }
    }

    /** Lets pending work run for the given time, to see that nothing more happens. */
    fun settle(millis: Long = 300) {
        // Runs for the full time, even if nothing is pending, so that late callbacks get their
        // chance to show up.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) step()
    }

    private fun step() {
        // Advances the main looper's clock by 10 ms and runs what falls due. The real sleep keeps
        // that clock near wall time and gives other threads time to post their results back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}
