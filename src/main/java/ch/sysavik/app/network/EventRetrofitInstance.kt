/*
 * Builds one OkHttp client and one Retrofit instance for the API service on first use. Each
 * request gets the token from RetrofitInstance.tokenProvider, a language from that provider or
 * else the device locale, and header-only logging. The three lazy properties chain: apiService
 * needs retrofit, which needs okHttpClient.
 */
package ch.sysavik.app.network

import ch.sysavik.app.utils.TokenProvider

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object EventRetrofitInstance {
    /**
     * Connecting may take up to 25 seconds, and each read or write up to 30, before the call
     * fails.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)

            .addInterceptor(
                AuthInterceptor(
                    tokenProvider = { RetrofitInstance.tokenProvider?.getToken() },
                    languageProvider = {RetrofitInstance.tokenProvider?.getLanguage() ?: Locale.getDefault().language }
                ))
            .addInterceptor(HttpLoggingInterceptor().apply {
                // HEADERS logs request lines and headers, never the bodies with their passwords
                // and personal data.
                level = HttpLoggingInterceptor.Level.HEADERS
                // Keep the bearer token out of the logs
                redactHeader("Authorization")
            })
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("${apiOrigin("https://app-backend.example")}$API_PATH")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Created once and then shared, so every caller uses the same client.
     */
    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
