/*
 * Applies to a circle through the shared Retrofit service and returns true on success; a thrown
 * exception is logged and becomes false.
 */
package ch.sysavik.app.utils

import android.util.Log
import ch.sysavik.app.network.RetrofitInstance

suspend fun postulateToCircle(circleId: Int): Boolean {
    return try {
        val apiService = RetrofitInstance.apiService
        val response = apiService.postulateToCircle(circleId)
        // Only an HTTP status in the 200–299 range counts as success, and the response body is not
        // read.
        response.isSuccessful
    } catch (e: Exception) {
        Log.e("Postulate", "Erreur lors de la candidature", e)
        false
    }
}
