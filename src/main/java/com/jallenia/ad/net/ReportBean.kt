package com.jallenia.ad.net

/**
 * 上报配置
 * @param reportPlan 上报计划，3 不上报激活
 * @param activateNeedCpm 激活上报所需的累计 cpm
 */
data class ReportBean(
    val reportPlan: Int,
    val cpmComplete: Int,
    val videoCpmComplete1: Int,
    val videoCpmComplete2: Int,
    val videoCpmComplete3: Int,
    val cvrPlanId: Int,
    val activateNeedCpm: Int,
)
