@file:JvmName("RetrofitInstanceKt")

package ch.sysavik.app.network

/**
 * Same path segment that ends the Retrofit base URL, both slashes included.
 */
const val API_PATH = "/api/"
