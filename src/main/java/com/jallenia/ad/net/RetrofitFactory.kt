/*
 * Shares one OkHttp client across Retrofit services: a lazily built singleton owns the client,
 * create() binds it with a Gson converter to a service interface, and execute() turns a suspend
 * call into a Result.
 */
package com.jallenia.ad.net

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Created on first access and reused for the process, so every caller shares one service bound to
 * this base URL.
 */
internal val api by lazy {
    RetrofitFactory.instance
        .create("https://report-api.adservice.example/", AdApiService::class.java)
}

/**
 * Builds the services on one OkHttp client with [RequestInterceptor]. When the system property
 * [SERVER_PROPERTY] holds a URL (e.g. http://127.0.0.1:8080), every request goes to its scheme,
 * host and port instead.
 */
class RetrofitFactory private constructor() {
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding the client; this interceptor runs before RequestInterceptor,
            // which therefore sees the rewritten URL.
            val server = System.getProperty(SERVER_PROPERTY)?.let { HttpUrl.get(it) }
            chain.proceed(
                if (server == null) request else request.newBuilder().url(
                    request.url().newBuilder().scheme(server.scheme()).host(server.host())
                        .port(server.port()).build()
                ).build()
            )
        }
        .addInterceptor(RequestInterceptor())
        .build()

    fun <T> create(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    companion object {
        const val SERVER_PROPERTY = "jallenia.ad.server"

        val instance by lazy { RetrofitFactory() }
    }
}

/**
 * A response with code 200 becomes Success with its data, any other code becomes Failure with its
 * msg, and an exception thrown by block becomes Error.
 */
suspend fun <T> execute(block: suspend () -> BaseResponse<T>): Result<T>? {
    var result: Result<T>? = null
    runCatching {
        block()
    }.onSuccess { response ->
        result = if (response.code == 200) Result.Success(response.data) else Result.Failure(
            response.msg
        )
    }.onFailure { e ->
        result = Result.Error(e)
    }
    return result
}
