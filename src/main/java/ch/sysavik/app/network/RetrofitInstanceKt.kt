@file:JvmName("RetrofitInstanceKt")

package ch.sysavik.app.network

/**
 * Same path segment that ends the Retrofit base URL, both slashes included.
 */
const val API_PATH = "/api/"

/**
 * The origin of the URLs that the code names, or the one that the system property
 * sysavik.api.origin gives (the stand-in server on this machine, e.g. http://127.0.0.1:8080).
 */
fun apiOrigin(origin: String): String = System.getProperty("sysavik.api.origin") ?: origin
