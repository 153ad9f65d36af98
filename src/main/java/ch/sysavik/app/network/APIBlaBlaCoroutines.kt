package ch.sysavik.app.network

import android.util.Log
import java.io.IOException
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The two login calls: getTokenUri asks the server for a token for this app (apiKey, siteUrl),
 * connectUserUri then exchanges that token and the user's e-mail and password for the user's
 * token. apiCall runs one of them and returns the response body, or null when it fails.
 */
object APIBlaBlaCoroutines {
    private val client = OkHttpClient()

    fun getTokenUri(apiKey: String, siteUrl: String): Request =
        Request.Builder()
            .url("${apiOrigin("https://app.example")}${API_PATH}token".toHttpUrl().newBuilder()
                .addQueryParameter("apiKey", apiKey)
                .addQueryParameter("siteUrl", siteUrl)
                .build())
            .build()

    fun connectUserUri(email: String, password: String, token: String?): Request =
        Request.Builder()
            .url("${apiOrigin("https://app.example")}${API_PATH}connect")
            .post(FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("token", token ?: "")
                .build())
            .build()

    fun apiCall(uri: Request): String? =
        try {
            client.newCall(uri).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: IOException) {
            Log.e("APIBlaBlaCoroutines", "Appel échoué: ${e.message}")
            null
        }
}

/**
 * Strips the JSON quotes around a token: "\"abc\"" gives "abc".
 */
fun removeQuotes(s: String?): String? = s?.trim()?.removeSurrounding("\"")
