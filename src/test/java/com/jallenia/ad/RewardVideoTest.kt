package com.jallenia.ad

import android.view.View
import com.jallenia.ad.TestAds.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardVideoTest {
    @Test
    fun rewardVideoShowsAndRewards() {
        TestAds.init()
        val (activity, _) = TestAds.activity()
        val events = mutableListOf<String>()
        SQAdBridgeMRewardVideoAdDelegate2().showRewardAd(activity, { events += "show" }, { events += "invalid" }, { events += "reward" })
        waitFor { events == listOf("show") }
        activity.window.decorView.findViewWithTag<View>("close").performClick()
        waitFor { events == listOf("show", "reward") }
        assertEquals(listOf("show", "reward"), events)
    }
}
