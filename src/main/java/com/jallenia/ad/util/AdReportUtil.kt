/*
 * Sends ad events to the backend and caches the settings it returns in MMKV. requestReportPlan is
 * the entry point: it checks for an oaid, then picks a path from the channel or from a cached or
 * fetched reportPlan, and triggers reportActivate and reportReActivate. reportActivate sets the
 * one-time "activateReport" flag and writes "reActivateReportDate", and reportReActivate sends
 * only when today matches that date. The totalCpm field, updated by reportAdData, is what
 * reportActivate compares with the cached "activateNeedCpm". Each request runs in a GlobalScope
 * coroutine wrapped in runCatching, so exceptions do not reach callers.
 */
package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager
import com.jallenia.ad.net.API
import com.jallenia.ad.net.AdApiService
import com.jallenia.ad.net.RetrofitFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AdReportUtil {

    /**
     * Retrofit service built on first use and shared by every request in this object.
     */
    internal val api by lazy {
        RetrofitFactory.instance.create(API.BASE_URL, AdApiService::class.java)
    }

    /**
     * In-memory running cpm total set by reportAdData. It is 0.0 at process start and is not
     * reloaded here from the saved "totalCpm" key, so reportActivate compares against 0.0 until an
     * ad is reported.
     */
    internal var totalCpm: Double = 0.0

    /**
     * 获取广告开关：isShowAd 为 "1" 时开启，其余关闭；请求失败时默认开启
     */
    fun getAdSwitch(projectId: String,onSuccess:()->Unit = {}){
        // Runs on a GlobalScope coroutine with no dispatcher given, so onSuccess is called off the
        // caller's thread.
        GlobalScope.launch {
            val requestParams = mapOf("projectId" to projectId)
            runCatching {
                api.getAdSwitch(requestParams)
            }.onSuccess {
                // A null data or isShowAd gives false through the "== true" check. For example "1"
                // stores true, while "0" or null stores false.
                val adSwitch = it.data?.isShowAd?.equals("1") == true
                MMKVUtil.save("ad_switch", adSwitch)
                onSuccess()
            }.onFailure {
                // Both branches call onSuccess, so the callback fires exactly once whatever the
                // request does.
                MMKVUtil.save("ad_switch", true)
                onSuccess()
            }
        }
    }

    internal fun reportActivate() {
        GlobalScope.launch {
            val activateReport = MMKVUtil.get("activateReport", "")
            // Both the under-threshold path and a successful report set this flag, so activation
            // is attempted at most once per install.
            if ("1" == activateReport) return@launch
            val channel: String = SQAdManager.adConfig.channel
            // These channels skip the cpm threshold and report straight away.
            if (channel == "001"
                || channel == "002"
                || channel == "003"
                || channel == "004"
                || channel == "011"
                || channel == "021"
                || channel == "012"
                || channel == "022"
            ) {
                //直接走激活上报
            } else {
                // With no threshold saved, the default of 0 makes "totalCpm < 0" false, so the
                // report goes ahead. Example: threshold 50 and totalCpm 30 marks activation done
                // without any request.
                val activateNeedCpm: Int = MMKVUtil.get("activateNeedCpm", 0) as Int
                if (totalCpm < activateNeedCpm) {
                    MMKVUtil.save("activateReport", "1")
                    // Stores yesterday's date, so reportReActivate, which needs an exact match
                    // with today, does not send on this path.
                    MMKVUtil.save("reActivateReportDate", TimeUtil.getYesterdayLocalData())
                    return@launch
                }
            }
            LogUtil.e("xcy-reportEvent-activate")
            val requestParams: HashMap<String, String?> = HashMap()
            // Event type "0" is the one logged here as activate.
            requestParams["eventType"] = "0"
            requestParams["oaid"] = MMKVUtil.get("oaid") as String
            requestParams["packageName"] = SQAdManager.app.packageName
            requestParams["projectId"] = SQAdManager.adConfig.projectId
            runCatching {
                api.reportBehavior(requestParams)
            }.onSuccess {
                val data = it.data
                val adPlanId = data.adPlanId
                val showWithdrawNeedYesterdayCpm = data.showWithdrawNeedYesterdayCpm
                val withdrawCountDown = data.withdrawCountDown
                val firstWithdrawCountDown = data.firstWithdrawCountDown
                val withdrawLookVideoNum = data.withdrawLookVideoNum
                val firstWithdrawLookVideoNum = data.firstWithdrawLookVideoNum
                val guideWithdrawNeedTotalCpm = data.guideWithdrawNeedTotalCpm
                val guideWithdraw = data.guideWithdraw
                val withdrawNeedTodayCpm = data.withdrawNeedTodayCpm
                val withdrawLayered = data.withdrawLayered
                // Each server value is saved under its own field name so other code can read it by
                // that key.
                MMKVUtil.save("adPlanId", adPlanId)
                MMKVUtil.save("showWithdrawNeedYesterdayCpm", showWithdrawNeedYesterdayCpm)
                MMKVUtil.save("withdrawCountDown", withdrawCountDown)
                MMKVUtil.save("firstWithdrawCountDown", firstWithdrawCountDown)
                MMKVUtil.save("withdrawLookVideoNum", withdrawLookVideoNum)
                MMKVUtil.save("firstWithdrawLookVideoNum", firstWithdrawLookVideoNum)
                MMKVUtil.save("guideWithdrawNeedTotalCpm", guideWithdrawNeedTotalCpm)
                MMKVUtil.save("guideWithdraw", guideWithdraw)
                MMKVUtil.save("withdrawNeedTodayCpm", withdrawNeedTodayCpm)
                MMKVUtil.save("withdrawLayered", withdrawLayered)
                MMKVUtil.save("activateReport", "1")
                // Schedules reactivation for tomorrow: reportReActivate sends only on the day this
                // date equals today.
                MMKVUtil.save("reActivateReportDate", TimeUtil.getTomorrowLocalData())
                LogUtil.e(
                    "xcy-userLevel-是否开启提现分层:$withdrawLayered"
                            + ", 是否引导提现:$guideWithdraw"
                            + ", 引导提现所需cpm达标值:$guideWithdrawNeedTotalCpm"
                            + ", 首次提现倒计时:$firstWithdrawCountDown"
                            + ", 非首次提现倒计时:$withdrawCountDown"
                            + ", 首次提现需看几个激励视频:$firstWithdrawLookVideoNum"
                            + ", 非首次提现需看几个激励视频:$withdrawLookVideoNum"
                            + ", 提现所需今日cpm达标值:$withdrawNeedTodayCpm"
                            + ", 明日是否显示3毛提现的今日cpm值:$showWithdrawNeedYesterdayCpm"
                )
            }
        }
    }


    internal fun reportReActivate() {
        GlobalScope.launch {
            val today: String = TimeUtil.getLocalData()
            val localData = MMKVUtil.get("reActivateReportDate", "")
            // Example: if activation succeeds on day D, D+1 is stored, so calls on D return here
            // and a call on D+1 continues.
            if (today != localData) return@launch
            val reActivateReport = MMKVUtil.get("reActivateReport", "")
            // The flag is set only on success, so a failed request can be retried by a later call
            // on the same day.
            if ("1" == reActivateReport) return@launch
            LogUtil.e("xcy-reportEvent-reactivate")

            val requestParams: HashMap<String, String?> = HashMap()
            requestParams["eventType"] = "6"
            requestParams["oaid"] = MMKVUtil.get("oaid") as String
            requestParams["packageName"] = SQAdManager.app.packageName
            requestParams["projectId"] = SQAdManager.adConfig.projectId

            runCatching {
                api.reportBehavior(requestParams)
            }.onSuccess {
                MMKVUtil.save("reActivateReport", "1")
            }
        }
    }

    /**
     * Stops once "accessCpmReport" is non-empty. When the server answers needReport true, it
     * caches cpmComplete and cvrPlanId and leaves the flag empty, so later calls report again.
     * When it answers false, the flag is set and reporting stops.
     */
    fun reportHiQ(cvrPlanId: Int) {
        GlobalScope.launch {
            val accessCpmReport = MMKVUtil.get("accessCpmReport") as String
            if ("" != accessCpmReport) return@launch
            LogUtil.e("xcy-reportEvent-key")
            val requestParams: HashMap<String, String?> = HashMap()
            requestParams["projectId"] = SQAdManager.adConfig.projectId
            requestParams["eventType"] = "25"
            requestParams["oaid"] = MMKVUtil.get("oaid") as String
            requestParams["imei"] = MMKVUtil.get("imei") as String
            requestParams["androidId"] = AdUtil.getAndroidId()
            requestParams["packageName"] = SQAdManager.app.packageName
            requestParams["cvrPlanId"] = cvrPlanId.toString()
            runCatching {
                api.reportBehavior(requestParams)
            }.onSuccess {
                val data = it.data
                val needReport = data.needReport
                if (needReport) {
                    val cpmComplete = data.cpmComplete
                    // This local shadows the parameter and holds the server's value, not the one
                    // passed in.
                    val cvrPlanId = data.cvrPlanId
                    LogUtil.e("xcy-planData-reportPlan:4,cpmComplete:$cpmComplete,cvrPlanId:$cvrPlanId")
                    MMKVUtil.save("cpmComplete", cpmComplete)
                    MMKVUtil.save("cvrPlanId", cvrPlanId)
                } else {
                    MMKVUtil.save("accessCpmReport", "reported")
                    LogUtil.e("xcy-planData-reportPlan-end")
                }
            }
        }
    }

    /**
     * Overload without cvrPlanId. It marks the event reported as soon as the request returns
     * without throwing, whatever the response body says.
     */
    fun reportHiQ(){
        GlobalScope.launch {
            val accessCpmReport = MMKVUtil.get("accessCpmReport") as String
            if ("" != accessCpmReport) return@launch
            LogUtil.e("xcy-reportEvent-key")
            val requestParams: HashMap<String, String?> = HashMap()
            requestParams["projectId"] = SQAdManager.adConfig.projectId
            requestParams["eventType"] = "25"
            requestParams["oaid"] = MMKVUtil.get("oaid") as String
            requestParams["imei"] = MMKVUtil.get("imei") as String
            requestParams["androidId"] = AdUtil.getAndroidId()
            requestParams["packageName"] = SQAdManager.app.packageName
            runCatching {
                api.reportBehavior(requestParams)
                // Placed inside runCatching so it runs only when reportBehavior did not throw.
                MMKVUtil.save("accessCpmReport", "reported")
            }
        }
    }

    /**
     * 上报一次展示的 ecpm；totalCpm 为含本次在内的累计值，存下供激活上报比较
     */
    fun reportAdData(platformId: String, pos: String, ecpm: Int, totalCpm: Int) {
        // Saves and updates the field before uploading, so reportActivate sees the new total even
        // if the upload fails. Example: ecpm 12 and totalCpm 40 set the field to 40.0.
        MMKVUtil.save("totalCpm", totalCpm)
        this.totalCpm = totalCpm.toDouble()
        reportAdData(
            hashMapOf(
                "platformId" to platformId,
                "pos" to pos,
                "ecpm" to ecpm.toString(),
                "totalCpm" to totalCpm.toString()
            )
        )
    }

    /**
     * Fire-and-forget upload: failures are dropped and never retried.
     */
    fun reportAdData(params:HashMap<String, String?>){
        GlobalScope.launch {
            runCatching {
                api.cpmReport(params)
            }
        }
    }

    /**
     * Chooses the activation path. The cached "reportPlan" avoids refetching, and a fresh plan is
     * saved before activation is attempted.
     */
    fun requestReportPlan(){
        GlobalScope.launch {
            //oaid为空则不上报激活
            val oaid = MMKVUtil.get("oaid","")
            // Without an oaid nothing runs, not even the plan request.
            if ("" == oaid) {
                return@launch
            }
            // Only 001 to 004 bypass the plan here. Channels 011, 021, 012 and 022 still go
            // through the plan but skip the cpm check inside reportActivate.
            when (SQAdManager.adConfig.channel) {
                "001", "002", "003", "004" -> {
                    //直接走激活上报
                    reportActivate()
                    reportReActivate()
                    return@launch
                }
            }
            //本地未缓存上报计划时才请求接口
            val reportPlan : Int = MMKVUtil.get("reportPlan", -1) as Int
            // -1 means no plan is cached yet. Plan 3 skips activation and only tries reactivation,
            // which depends on a date that only reportActivate writes.
            if (reportPlan != -1) {
                if (reportPlan != 3) {
                    //不等于3，走激活流程
                    reportActivate()
                }
                reportReActivate()
                return@launch
            }
            //请求渠道灌参计划接口
            //request activation strategy interface
            runCatching {
                val requestParams: HashMap<String, String?> = HashMap()
                requestParams["projectId"] = SQAdManager.adConfig.projectId
                api.getReportPlan(requestParams)
            }.onSuccess {
                // Any other code caches nothing, so the next call fetches the plan again.
                if (it.code == 200) {
                    val reportBean = it.data
                    val reportPlan = reportBean.reportPlan
                    val cpmComplete = reportBean.cpmComplete
                    val videoCpmComplete1 = reportBean.videoCpmComplete1
                    val videoCpmComplete2 = reportBean.videoCpmComplete2
                    val videoCpmComplete3 = reportBean.videoCpmComplete3
                    val cvrPlanId = reportBean.cvrPlanId
                    val activateNeedCpm = reportBean.activateNeedCpm
                    LogUtil.e("xcy-planData-reportPlan:$reportPlan,cpmComplete:$cpmComplete,cvrPlanId:$cvrPlanId,activateNeedCpm:$activateNeedCpm")
                    MMKVUtil.save("reportPlan", reportPlan)
                    MMKVUtil.save("cpmComplete", cpmComplete)
                    MMKVUtil.save("videoCpmComplete1", videoCpmComplete1)
                    MMKVUtil.save("videoCpmComplete2", videoCpmComplete2)
                    MMKVUtil.save("videoCpmComplete3", videoCpmComplete3)
                    MMKVUtil.save("cvrPlanId", cvrPlanId)
                    // Must be saved before reportActivate runs, because it reads "activateNeedCpm"
                    // from MMKV for its threshold check.
                    MMKVUtil.save("activateNeedCpm", activateNeedCpm)
                    //不等于3，走激活流程
                    if (reportPlan != 3) {
                        reportActivate()
                    }
                    reportReActivate()
                }
            }
        }
    }


}
