package com.jallenia.ad.net

/**
 * 行为上报的返回：激活时的提现配置，关键行为时的 needReport
 */
data class BehaviorBean(
    val adPlanId: Int,
    val showWithdrawNeedYesterdayCpm: Int,
    val withdrawCountDown: Int,
    val firstWithdrawCountDown: Int,
    val withdrawLookVideoNum: Int,
    val firstWithdrawLookVideoNum: Int,
    val guideWithdrawNeedTotalCpm: Int,
    val guideWithdraw: Int,
    val withdrawNeedTodayCpm: Int,
    val withdrawLayered: Int,
    val needReport: Boolean,
    val cpmComplete: Int,
    val cvrPlanId: Int,
)
