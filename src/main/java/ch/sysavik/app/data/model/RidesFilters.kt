/*
 * Rides query criteria: a role, two status codes and a date range, all null by default.
 */
package ch.sysavik.app.data.model

import java.time.LocalDate

data class RidesFilters(
    val role: String? = null,
    val driverStatus: Int? = null,
    val passengerStatus: Int? = null,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null
)
