/*
 * Fetches pages of rides from the API, turning each RidesFilters field into a request value and
 * passing offset and limit straight through. Both methods send the same request; they differ only
 * in their default arguments and in the message of the exception thrown when the response is not
 * successful.
 */
package ch.sysavik.app.data.repository

import ch.sysavik.app.data.model.RidesFilters
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.utils.TokenProvider
import data.model.Ride

class RidesRepository(
    private val apiService: ApiService,
    private val tokenProvider: TokenProvider
) {
    suspend fun getRides(filters: RidesFilters, offset: Int = 0, limit: Int = 10): List<Ride> {
        // Null dates are sent as null rather than as text, because toString() is only reached
        // through the safe call.
        val response = apiService.getRides(
            startDate = filters.startDate?.toString(),
            endDate = filters.endDate?.toString(),
            role = filters.role,
            driverStatus = filters.driverStatus,
            passengerStatus = filters.passengerStatus,
            offset = offset,
            limit = limit
        )

        if (response.isSuccessful) {
            // A successful response with no body yields an empty list instead of null.
            return response.body() ?: emptyList()
        } else {
            throw Exception("Erreur … (${response.code()}): ${response.errorBody()?.string()}")
        }
    }

    suspend fun getMoreRides(filters: RidesFilters, offset: Int, limit: Int): List<Ride> {
        val response = apiService.getRides(
            startDate = filters.startDate?.toString(),
            endDate = filters.endDate?.toString(),
            role = filters.role,
            driverStatus = filters.driverStatus,
            passengerStatus = filters.passengerStatus,
            offset = offset,
            limit = limit
        )

        if (response.isSuccessful) {
            return response.body() ?: emptyList()
        } else {
            throw Exception("Erreur lors du chargement de la pagination : ${response.code()}")
        }
    }
}
