/*
 * Tests of AdReportUtil against a MockWebServer. start answers each path from the answers map and
 * points RetrofitFactory at the server through a system property. It also sets up the library with
 * a channel and may store an oaid. Each test scripts responses, triggers a report and reads the
 * requests in the order sent. It checks their JSON bodies and the values left in MMKVUtil. Half a
 * second with no request shows that a report was not sent again.
 */
package com.jallenia.ad

import com.google.gson.Gson
import com.jallenia.ad.TestAds.waitFor
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.TimeUtil
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    private val server = MockWebServer()

    /** Response bodies by path; a path not here answers 500. */
    private val answers = mutableMapOf<String, String>()

    private fun start(channel: String = "100", oaid: String? = "oa1") {
        server.dispatcher = object : Dispatcher() {
            // A 500 for unscripted paths is how tests make a call fail.
            override fun dispatch(request: RecordedRequest) =
                answers[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
        }
        server.start()
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, server.url("/").toString())
        TestAds.init(TestAds.config(channel = channel))
        // The oaid is saved after init, since MMKVUtil needs SQAdManager.app.
        oaid?.let { MMKVUtil.save("oaid", it) }
    }

    @After
    fun stop() {
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
        server.shutdown()
    }

    private fun ok(data: String) = """{"code":200,"msg":"ok","data":$data}"""

    private fun plan(reportPlan: Int, activateNeedCpm: Int = 0) {
        answers["/report/getReportConfigV2"] =
            ok("""{"reportPlan":$reportPlan,"cpmComplete":5,"cvrPlanId":9,"activateNeedCpm":$activateNeedCpm}""")
    }

    /** The next request the server got: its path and JSON body. */
    private fun next(): Pair<String, Map<*, *>> {
        // !! turns a request that never came within 5 seconds into a test failure.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        // Gson reads the body into a Map; fields the client sends as JSON strings stay strings, so
        // assertions compare "0" or "2".
        return request.path to Gson().fromJson(request.body.readUtf8(), Map::class.java)
    }

    /** The re-activation date is the last value an activation writes. */
    private fun waitForActivationDate(date: String) = waitFor { MMKVUtil.get("reActivateReportDate") == date }

    private fun assertNoMoreRequests() = assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))

    @Test
    fun adSwitchIsOnForOneAndOnFailure() {
        start()
        // Cases: "1" turns ads on, "0" and null data turn them off, and no answer, which is a 500,
        // turns them on.
        for ((answer, expected) in listOf(ok("""{"isShowAd":"1"}""") to true, ok("""{"isShowAd":"0"}""") to false,
            ok("null") to false, null to true)) {
            if (answer == null) answers.remove("/ad/getAdSwitchV2") else answers["/ad/getAdSwitchV2"] = answer
            // Saving the opposite first proves that getAdSwitch itself wrote each result.
            MMKVUtil.save("ad_switch", !expected)
            var called = false
            AdReportUtil.getAdSwitch("p9") { called = true }
            waitFor { called }
            assertEquals(expected, SQAdManager.isShowAd())
            val (path, body) = next()
            assertEquals("/ad/getAdSwitchV2", path)
            // The body holds the given projectId plus channel, version and appClient from the
            // config.
            assertEquals(mapOf("projectId" to "p9", "channel" to "100", "version" to "1.0", "appClient" to "android"), body)
        }
    }

    @Test
    fun commonFieldsOverrideSameNamedFormFields() {
        start()
        AdReportUtil.reportAdData(hashMapOf("channel" to "x", "version" to "y", "a" to "1"))
        // channel "x" and version "y" are replaced by the config's "100" and "1.0", and appClient
        // is added.
        assertEquals(mapOf("a" to "1", "channel" to "100", "version" to "1.0", "appClient" to "android"), next().second)
    }

    @Test
    fun reportPlanIsFetchedOnceAndActivationReportedOnce() {
        start()
        plan(1)
        answers["/report/behaviorV3"] = ok("""{"adPlanId":7,"withdrawCountDown":3,"withdrawLayered":1}""")
        // Plan 1 is fetched first. Then the activation goes out as eventType "0" with the oaid and
        // projectId "p1".
        AdReportUtil.requestReportPlan()
        assertEquals("/report/getReportConfigV2", next().first)
        val (path, body) = next()
        assertEquals("/report/behaviorV3", path)
        assertEquals("0", body["eventType"])
        assertEquals("oa1", body["oaid"])
        assertEquals("p1", body["projectId"])
        waitForActivationDate(TimeUtil.getTomorrowLocalData())
        // Activation leaves activateReport "1" and the plan, plus adPlanId and withdrawCountDown
        // from the response.
        assertEquals("1", MMKVUtil.get("activateReport"))
        assertEquals(1, MMKVUtil.get("reportPlan", -1))
        assertEquals(7, MMKVUtil.get("adPlanId", 0))
        assertEquals(3, MMKVUtil.get("withdrawCountDown", 0))
        // A second call sends nothing, not even the plan fetch.
        AdReportUtil.requestReportPlan()
        assertNoMoreRequests()
    }

    @Test
    fun reActivationGoesOutOnItsDateOnce() {
        start()
        MMKVUtil.save("reportPlan", 1)
        MMKVUtil.save("activateReport", "1")
        MMKVUtil.save("reActivateReportDate", TimeUtil.getLocalData())
        answers["/report/behaviorV3"] = ok("{}")
        // With the plan stored and activation done, no plan fetch is sent. The first request is
        // the re-activation, eventType "6", because its date is today.
        AdReportUtil.requestReportPlan()
        assertEquals("6", next().second["eventType"])
        waitFor { MMKVUtil.get("reActivateReport") == "1" }
        // reActivateReport "1" stops a second re-activation.
        AdReportUtil.requestReportPlan()
        assertNoMoreRequests()
    }

    @Test
    fun channels001To004ReportActivationWithoutPlan() {
        start(channel = "003")
        answers["/report/behaviorV3"] = ok("{}")
        // Channel "003" skips the plan fetch, so the first request is the activation.
        AdReportUtil.requestReportPlan()
        val (path, body) = next()
        assertEquals("/report/behaviorV3", path)
        assertEquals("0", body["eventType"])
        waitForActivationDate(TimeUtil.getTomorrowLocalData())
    }

    @Test
    fun planThreeAndMissingOaidReportNoActivation() {
        start(oaid = null)
        plan(3)
        // Without an oaid nothing is sent, not even the plan fetch.
        AdReportUtil.requestReportPlan()
        assertNoMoreRequests()
        MMKVUtil.save("oaid", "oa1")
        AdReportUtil.requestReportPlan()
        assertEquals("/report/getReportConfigV2", next().first)
        // With an oaid the plan is fetched and stored, but plan 3 sends no activation.
        waitFor { MMKVUtil.get("reportPlan", -1) == 3 }
        assertNoMoreRequests()
    }

    @Test
    fun adDataKeepsTheTotalThatActivationNeeds() {
        start()
        // reportAdData sends its numbers as strings and stores totalCpm, here 40.
        AdReportUtil.reportAdData("8", "2", 12, 40)
        val (path, body) = next()
        assertEquals("/cpmReport/report", path)
        assertEquals(listOf("8", "2", "12", "40"), listOf("platformId", "pos", "ecpm", "totalCpm").map { body[it] })
        assertEquals(40, MMKVUtil.get("totalCpm", 0))
        plan(1, activateNeedCpm = 30)
        answers["/report/behaviorV3"] = ok("{}")
        // 40 meets activateNeedCpm 30, so the activation request follows the plan fetch.
        AdReportUtil.requestReportPlan()
        assertEquals("/report/getReportConfigV2", next().first)
        assertEquals("0", next().second["eventType"])
        waitForActivationDate(TimeUtil.getTomorrowLocalData())
    }

    @Test
    fun totalBelowActivateNeedCpmSkipsActivation() {
        start()
        AdReportUtil.reportAdData("8", "2", 10, 10)
        next()
        plan(1, activateNeedCpm = 50)
        // 10 is below activateNeedCpm 50, so no activation is sent. Still, activateReport becomes
        // "1" and the re-activation date is yesterday.
        AdReportUtil.requestReportPlan()
        assertEquals("/report/getReportConfigV2", next().first)
        waitForActivationDate(TimeUtil.getYesterdayLocalData())
        assertEquals("1", MMKVUtil.get("activateReport"))
        assertNoMoreRequests()
    }

    @Test
    fun keyEventIsReportedOnce() {
        start()
        MMKVUtil.save("imei", "im1")
        answers["/report/behaviorV3"] = ok("{}")
        // The key event without a plan id sends eventType "25" with the oaid, imei, package name
        // and a non-empty androidId, and no cvrPlanId.
        AdReportUtil.reportHiQ()
        val body = next().second
        assertEquals(listOf("25", "oa1", "im1", SQAdManager.app.packageName, null),
            listOf("eventType", "oaid", "imei", "packageName", "cvrPlanId").map { body[it] })
        assertTrue((body["androidId"] as String).isNotEmpty())
        // accessCpmReport "reported" blocks the repeat.
        waitFor { MMKVUtil.get("accessCpmReport") == "reported" }
        AdReportUtil.reportHiQ()
        assertNoMoreRequests()
    }

    @Test
    fun keyEventWithPlanKeepsReportingWhileNeeded() {
        start()
        answers["/report/behaviorV3"] = ok("""{"needReport":true,"cpmComplete":6,"cvrPlanId":4}""")
        // The plan id goes out as the string cvrPlanId. While needReport is true nothing is
        // marked, and cvrPlanId and cpmComplete from the response are stored.
        AdReportUtil.reportHiQ(2)
        assertEquals("2", next().second["cvrPlanId"])
        waitFor { MMKVUtil.get("cvrPlanId", 0) == 4 }
        assertEquals(6, MMKVUtil.get("cpmComplete", 0))
        answers["/report/behaviorV3"] = ok("""{"needReport":false}""")
        // needReport false marks the event reported, so the third call sends nothing.
        AdReportUtil.reportHiQ(4)
        assertEquals("4", next().second["cvrPlanId"])
        waitFor { MMKVUtil.get("accessCpmReport") == "reported" }
        AdReportUtil.reportHiQ(4)
        assertNoMoreRequests()
    }
}
