package ch.sysavik.app.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * No OkHttpClient is set, so AuthInterceptor never runs and these requests carry no Authorization
 * or Accept-Language header.
 */
object AuthRetrofitInstance {
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(tokenProvider = { RetrofitInstance.tokenProvider?.getToken() }))
                .build())
            .baseUrl("${apiOrigin("https://app-backend.example")}$API_PATH")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    val api: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
