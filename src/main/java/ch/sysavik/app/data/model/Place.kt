/*
 * Holds an address string together with its latitude and longitude as doubles.
 */
package ch.sysavik.app.data.model

data class Place(
    val address: String,
    val lat: Double,
    val lng: Double
)
