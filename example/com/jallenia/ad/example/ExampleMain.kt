/*
 * Runs every ad type in turn inside a Robolectric test. Robolectric creates ExampleApp first, so
 * the library gets its unit ids before any delegate runs. The test then builds ExampleActivity and
 * calls showAds. That shows splash, reward, interstitial, full and feed ads in order, and each
 * ad's closing callback starts the next one. The feed's show or failure calls done. tap plays the
 * user by clicking the skip or close button half a second after each show. Meanwhile the test loop
 * turns the main looper until done flips or 30 seconds pass.
 */
package com.jallenia.ad.example

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.jallenia.ad.AdConfig
import com.jallenia.ad.SQAdBridgeMFeedAdDelegate2
import com.jallenia.ad.SQAdBridgeMFullAdDelegate2
import com.jallenia.ad.SQAdBridgeMInterstitialAdDelegate2
import com.jallenia.ad.SQAdBridgeMRewardVideoAdDelegate2
import com.jallenia.ad.SQAdBridgeMSplashAdDelegate2
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.FeedAdListener
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The README's example: an app that uses the library, run under Robolectric, the host here:
 * mvn -B test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleMain {
    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, so onCreate has attached
        // the container before showAds uses it.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        var done = false
        activity.showAds { done = true }
        val end = System.currentTimeMillis() + 30_000
        // Each turn moves the main looper's clock on by 10 ms, so the 500 ms taps that tap posts
        // come due after about 50 turns. It also sleeps 10 ms of real time so work off the main
        // thread can go on.
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // The test passes on a timeout too; it only prints which way it ended.
        println(if (done) "example: all ads shown" else "example: timed out")
    }
}

class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val inject = object : AdConfig.Inject {
            override fun getUserId(context: Context) = "example-user"
        }
        // The positional arguments are projectId, channel, version and appClient. preloadTime and
        // each unit's poolMax and reqMax keep their defaults.
        SQAdManager.init(
            this, AdConfig(
                "example", "100", "1.0", "android", inject,
                splash = AdConfig.Splash("splash-id"),
                interstitial = AdConfig.AdUnit("interstitial-id"),
                reward = AdConfig.AdUnit("reward-id"),
                full = AdConfig.AdUnit("full-id"),
                feed = AdConfig.AdUnit("feed-id"),
            )
        )
    }
}

class ExampleActivity : FragmentActivity() {
    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        // setContentView needs androidx's generated R classes, which only an app build makes.
        findViewById<ViewGroup>(android.R.id.content)!!.addView(container)
    }

    private fun log(ad: String, callback: String) = println("$ad: $callback")

    /** Plays the user: taps the ad's button with this tag a moment after the ad shows. */
    private fun tap(tag: String) = container.postDelayed({ window.decorView.findViewWithTag<View>(tag)?.performClick() }, 500)

    /**
     * The trailing 0 goes to showSplashAd as it is. When the splash finishes, the container it was
     * given is emptied before the reward ad starts, and the feed later renders into that same
     * container.
     */
    fun showAds(done: () -> Unit) {
        SQAdBridgeMSplashAdDelegate2(this)().showSplashAd(this, container,
            { log("splash", "onShow"); tap("skip") }, { log("splash", "onFinished"); container.removeAllViews(); reward(done) }, 0)
    }

    private fun reward(done: () -> Unit) {
        // Both the invalid and the reward callback go on to the interstitial, so the chain
        // continues whether or not a reward is granted.
        SQAdBridgeMRewardVideoAdDelegate2().showRewardAd(this,
            { log("reward", "onShow"); tap("close") },
            { log("reward", "inValid"); interstitial(done) },
            { log("reward", "onReward"); interstitial(done) })
    }

    private fun interstitial(done: () -> Unit) {
        SQAdBridgeMInterstitialAdDelegate2().showInterstitialAd(this, { log("interstitial", "onLoaded") },
            { log("interstitial", "onShow"); tap("close") }, { log("interstitial", "onClose"); full(done) })
    }

    private fun full(done: () -> Unit) {
        SQAdBridgeMFullAdDelegate2().showFullAd(this, { log("full", "onLoaded") },
            { log("full", "onShow"); tap("close") }, { log("full", "onClose"); feed(done) })
    }

    private fun feed(done: () -> Unit) {
        // done is called on a failed load or on show, so the chain ends either way.
        SQAdBridgeMFeedAdDelegate2(this)().renderFeedAd(container, object : FeedAdListener {
            override fun onSingleLoaded(ad: GMNativeAd) = log("feed", "onSingleLoaded")
            override fun onRenderSuccess(adView: View) = log("feed", "onRenderSuccess")
            override fun onAdLoadedFail() = log("feed", "onAdLoadedFail").also { done() }
            override fun onAdShow() = log("feed", "onAdShow").also { done() }
        })
    }
}
