/*
 * A serializable place with a nullable id, a required address and lat/lng doubles.
 */
package ch.sysavik.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EventPlace(
    val id: String?,
    val address: String,
    val lat: Double,
    val lng: Double
)
