/*
 * Holds a ride's seat counts (total, pending, occupied and remaining) and can be serialized with
 * kotlinx.serialization.
 */
package ch.sysavik.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RidePlaces(
    val total: Int,
    val pending: Int,
    val occupied: Int,
    val remaining: Int,
)
