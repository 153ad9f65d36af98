package ch.sysavik.app.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Its client's AuthInterceptor adds the stored token's Authorization and the Accept-Language
 * headers to these requests.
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
