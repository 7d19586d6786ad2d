package com.jallenia.ad.net

val api by lazy {
    RetrofitFactory.getInstance()
        .create("https://report-api.adservice.example/", AdApiService::class.java)
}

/**
 * Exactly one of onSuccess or onFailure runs, so the returned value is never null in practice.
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
