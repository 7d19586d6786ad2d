/*
 * OkHttp interceptor that copies a form POST's fields into a map and adds channel, version and
 * appClient from SQAdManager.adConfig. It then resends the map as a JSON body.
 */
package com.jallenia.ad.net

import com.jallenia.ad.SQAdManager
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class RequestInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Only form POSTs are converted; any other request passes through unchanged.
        if (request.method() != "POST" || request.body() !is FormBody) {
            return chain.proceed(request)
        }
        // 表单参数加上公共参数后改为 JSON 请求体
        val oldFormBody = request.body() as FormBody
        val map: HashMap<String, String> = HashMap()
        for (i in 0 until oldFormBody.size()) {
            // Names stay URL-encoded while values are decoded, and a repeated field keeps only its
            // last value.
            val name: String = oldFormBody.encodedName(i)
            val value: String = oldFormBody.value(i)
            map[name] = value
        }

        // These are written after the form fields, so they overwrite any same-named form field.
        map["channel"] = SQAdManager.adConfig.channel
        map["version"] = SQAdManager.adConfig.version
        map["appClient"] = SQAdManager.adConfig.appClient
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=utf-8"),
            Gson().toJson(map)
        )
        request = request.newBuilder().post(body).build()


        return chain.proceed(request)
    }
}
