/*
 * Compile-time route strings, used as navigation targets such as after login.
 */
package ch.sysavik.app.navigation

object Routes {
    const val Events = "home/events"
    const val Circles = "home/circles"
    const val Rides = "home/rides"
}
