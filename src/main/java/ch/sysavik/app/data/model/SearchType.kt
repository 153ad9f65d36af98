/*
 * The two search directions: a driver seeking passengers, or a passenger seeking a driver.
 */
package ch.sysavik.app.data.model

enum class SearchType { DRIVER_LOOKING_FOR_PASSENGERS, PASSENGER_LOOKING_FOR_DRIVER }
