/*
 * Builds a Retrofit ApiService for the payments backend. The base URL can be overridden per host
 * through a system property. Every request carries the auth header and the AAR version header from
 * ApiConfig.
 */
package network

import android.net.Uri
import com.torvenor.digioupi.data.remote.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import upi.ApiConfig

/**
 * Builds the payments API service from ApiConfig. The system property torvenor.server.<host>
 * points the host at another server.
 */
object ApiClient {

    fun apiService(): ApiService {
        val host = Uri.parse(ApiConfig.baseUrl).host
        // The override replaces the whole base URL, path included. Trailing slashes are trimmed
        // and one is added back, so "base//" becomes "base/", as Retrofit requires.
        val baseUrl = System.getProperty("torvenor.server.$host")?.trimEnd('/')?.plus("/") ?: ApiConfig.baseUrl
        // Each request gets both headers; header() replaces any header already present under the
        // same name.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Authorization", ApiConfig.authHeader)
                    .header("aar_version", ApiConfig.aarVersion)
                    .build()
            )
        }.build()
        // Each call builds a fresh OkHttp client and Retrofit instance.
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiService::class.java)
    }
}
