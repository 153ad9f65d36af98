/*
 * Keeps the auth token and a language code in a private SharedPreferences file named AuthPrefs,
 * and extracts a user id from the token's JWT payload. The language is read once at construction
 * into memory; setLanguageFromLocale updates memory and storage, while setLanguage changes memory
 * only. Each token read goes back to storage, and isUserLoggedIn and getUserId both build on
 * getToken.
 */
package ch.sysavik.app.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import java.util.Base64
import java.util.Locale
import org.json.JSONObject

class TokenProvider(private val context: Context) { // Simple object pour accéder au SharedPreferences
    private val PREFS_NAME = "AuthPrefs"
    private val TOKEN_KEY = "auth_token"
    private val LANG_KEY = "user_language"

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Initialised at construction, which opens the preferences through the lazy delegate, so it
     * must stay declared after sharedPreferences.
     */
    private var language: String = loadLanguage()

    private fun loadLanguage(): String {
        val defaultLang = Locale.getDefault().language // par ex. "fr"
        // A stored code wins over the device locale; the "fr" fallback applies only if getString
        // yields null.
        return sharedPreferences.getString(LANG_KEY, defaultLang) ?: "fr"
    }

    fun setLanguageFromLocale(locale: Locale) {
        val lang = locale.language
        language = lang
        // apply writes to disk asynchronously, so later instances see the value without this call
        // blocking.
        sharedPreferences.edit().putString(LANG_KEY, lang).apply()
        Log.d("TokenProvider", "🌍 Langue définie sur $lang et sauvegardée")
    }



    /**
     * Unlike setLanguageFromLocale, nothing is persisted, so a new instance reloads the stored or
     * device language.
     */
    fun setLanguage(lang: String) {
        language = lang
        Log.d("TokenProvider", "Langue mise à jour dans TokenProvider : $lang")
    }

    fun getLanguage(): String {
        return language
    }

    fun getToken(): String? {
        val token = sharedPreferences.getString(TOKEN_KEY, null)
        if (token.isNullOrEmpty()) {
            Log.d("TokenProvider", "🔑 Token absent ou vide dans SharedPreferences ($PREFS_NAME, $TOKEN_KEY)!")
        } else {
            Log.d("TokenProvider", "🔑 Token récupéré depuis SharedPreferences ($PREFS_NAME, $TOKEN_KEY): [Présent]")
        }
        return token
    }

    fun saveToken(token: String) {
        sharedPreferences.edit {
            putString(TOKEN_KEY, token)
        }
        Log.d("TokenProvider", "💾 Token sauvegardé dans SharedPreferences ($PREFS_NAME, $TOKEN_KEY)")
        // After the edit the in-memory map is already updated, so this read-back compares against
        // memory rather than the file on disk.
        val savedToken = sharedPreferences.getString(TOKEN_KEY, null)
        if (savedToken != token) {
            Log.e("HomeViewModel", "TokenProvider: Erreur lors de l'enregistrement du token!")
        }
    }

    /**
     * The token of the login calls in progress, kept in memory only; a later call replaces it. Only
     * the token that onLoginSuccess saves keeps the user logged in.
     */
    private var accessToken: String? = null

    fun setAccessToken(token: String?) {
        accessToken = token
    }

    fun clearToken() {
        sharedPreferences.edit {
            remove(TOKEN_KEY)
        }
        val testRemoval = sharedPreferences.getString(TOKEN_KEY, null)
        Log.d("TokenProvider", "🗑️ Token supprimé. Nouvelle valeur pour $TOKEN_KEY : ${if (testRemoval == null) "Null" else "[Présent]"}")
    }

    fun isUserLoggedIn(): Boolean {
        val token = getToken()
        // An empty stored token counts as logged out, the same as none.
        val isLoggedIn = token != null && token.isNotEmpty()
        Log.d("TokenProvider", "🧐 isUserLoggedIn: $isLoggedIn (Token ${if (isLoggedIn) "présent" else "absent"})")
        return isLoggedIn
    }


    /**
     * Expects header.payload.signature; any other part count, bad Base64URL or a non-JSON payload
     * yields "". A missing userId also gives "", and a numeric one such as 42 becomes "42".
     */
    fun decodeJwtUserId(token: String): String {
        return try {
            val parts = token.split(".")
            if (parts.size != 3) return ""

            val payload = parts[1]
            val decoded = String(Base64.getUrlDecoder().decode(payload))
            Log.d("TokenProvider", "🧩 JWT Payload décodé: $decoded")

            val json = JSONObject(decoded)
            val id = json.optString("userId", "")
            Log.d("TokenProvider", "👤 User ID extrait du token: $id")

            id
        } catch (e: Exception) {
            Log.e("TokenProvider", "❌ Erreur lors du décodage du token: ${e.message}")
            ""
        }
    }

    fun getUserId(): String {
        val token = getToken() ?: return ""
        return decodeJwtUserId(token)
    }
}
