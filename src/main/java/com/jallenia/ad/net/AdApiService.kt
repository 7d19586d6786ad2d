/*
 * Declares the Retrofit endpoints for ad switches, behaviour reporting, report configuration and
 * CPM reporting. Each one is a form-encoded POST suspend call that returns a BaseResponse wrapper,
 * and RequestInterceptor rewrites these forms as JSON.
 */
package com.jallenia.ad.net

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface AdApiService {
    /**
     * 获取广告开关
     */
    @FormUrlEncoded
    @POST(API.BASE_URL + "ad/getAdSwitchV2")
    suspend fun getAdSwitch(
        @FieldMap params: Map<String, String?>
    ): BaseResponse<AdSwitchBean?>

    /**
     * 上报广告行为数据
     * @param params 参数
     */
    @FormUrlEncoded
    @POST(API.BASE_URL + "report/behaviorV3")
    suspend fun reportBehavior(@FieldMap params: HashMap<String, String?>): BaseResponse<BehaviorBean>

    /**
     * 获取上报配置
     * @param params 参数
     */
    @FormUrlEncoded
    @POST(API.BASE_URL + "report/getReportConfigV2")
    suspend fun getReportPlan(@FieldMap params: HashMap<String, String?>): BaseResponse<ReportBean>

    /**
     * Reports CPM data, and the response payload is left untyped as Any.
     */
    @FormUrlEncoded
    @POST(API.BASE_URL + "cpmReport/report")
    suspend fun cpmReport(@FieldMap params: HashMap<String, String?>): BaseResponse<Any>

}
