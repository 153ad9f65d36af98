/*
 * OkHttp interceptor that asks its providers for the current token and language on each request.
 * It adds Authorization: Bearer and Accept-Language headers when these are non-empty, then passes
 * the rebuilt request on.
 */
package ch.sysavik.app.network

import android.util.Log

import java.util.Locale

import okhttp3.Interceptor

class AuthInterceptor(
    private val tokenProvider: () -> String?,
    private val languageProvider: () -> String = { Locale.getDefault().language }
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val token = tokenProvider()


        val language = languageProvider()

        val requestBuilder = chain.request().newBuilder()

        // Logs only whether a token exists, never its value.
        Log.d("AuthInterceptor", "📡 Intercepteur: token = ${if (token != null) "[Présent]" else "null"}, langue = $language")

        if (!token.isNullOrEmpty()) {
            requestBuilder.addHeader("Authorization", "Bearer $token")

        }

        if (!language.isNullOrEmpty()) {
            requestBuilder.addHeader("Accept-Language", language)
            Log.d("AuthInterceptor", "Langue ajoutée dans le header: $language")
        }

        return chain.proceed(requestBuilder.build())
    }
}
