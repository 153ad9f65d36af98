/*
 * Builds one shared ApiService lazily: the first read of apiService creates the Retrofit object,
 * which in turn creates the OkHttpClient with its AuthInterceptor. The TokenProvider is stored
 * apart through initTokenProvider and read again on every request through getTokenProvider. It may
 * therefore be set before or after the client is built, but requests sent while it is unset pass a
 * null token. The API origin is resolved only at that first build, so the system property must be
 * in place before apiService is first touched.
 */
package ch.sysavik.app.network

import android.util.Log

import ch.sysavik.app.utils.LanguageHolder
import ch.sysavik.app.utils.TokenProvider

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {

    /**
     * Only initTokenProvider writes this. A later call replaces the provider for all following
     * requests, because the interceptor lambda reads it again each time.
     */
    internal var tokenProvider: TokenProvider? = null
        private set

    // --- INTERCEPTEUR DE LANGUE ---
    val languageInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
            // Ici, je me sers de la langue stockée dans LanguageHolder
            .addHeader("Accept-Language", LanguageHolder.currentLanguage)
        chain.proceed(requestBuilder.build())
    }

    fun initTokenProvider(provider: TokenProvider) {
        tokenProvider = provider
        Log.d("RetrofitInstance", "TokenProvider initialisé : $provider")
    }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS) // Connexion au serveur
            .readTimeout(30, TimeUnit.SECONDS)    // Lecture des données
            .writeTimeout(30, TimeUnit.SECONDS)   // Envoi des données
            .addInterceptor(
                AuthInterceptor(
                    tokenProvider = { getTokenProvider()?.getToken() }, // lambda qui fournit le token
                    languageProvider = { LanguageHolder.currentLanguage } // lambda qui fournit la langue
                )
            )
            .build()
    }

    private val retrofit: Retrofit by lazy {
        // The base URL is the resolved origin followed by /api/. Retrofit rejects a base URL whose
        // path does not end with a slash.
        Retrofit.Builder()
            .baseUrl("${apiOrigin("https://app.example")}$API_PATH") // ✅ barre finale obligatoire
            .client(okHttpClient) // Ajouter OkHttpClient avec AuthInterceptor
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    fun getTokenProvider(): TokenProvider? {
        if (tokenProvider == null) {
            Log.e("RetrofitInstance", "TokenProvider est null !")
        }
        return tokenProvider
    }

}
