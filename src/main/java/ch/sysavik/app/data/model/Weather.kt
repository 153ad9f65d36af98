/*
 * Holds one weather reading for a date; unlike UserParticipation, it carries no @Serializable
 * marker.
 */
package ch.sysavik.app.data.model

data class Weather(
    val date: String,
    val temperature: Double,
    val condition: String,
    val icon: String,
    val windSpeed: Double,
    val precipitation: Double,
    val sourceUrl: String
)
