/*
 * Holds the report server root that every AdApiService path is appended to.
 */
package com.jallenia.ad.net

object API {
    const val BASE_URL = "https://report-api.example/"
}
