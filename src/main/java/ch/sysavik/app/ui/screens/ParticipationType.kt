/*
 * Lists the participation kinds, each pairing an integer code with a string resource for its
 * label.
 */
package ch.sysavik.app.ui.screens

import androidx.annotation.StringRes
import ch.sysavik.app.R

enum class ParticipationType(val value: Int, @StringRes val displayNameRes: Int) {
    NONE(0, R.string.participation_type_none),
    DRIVER(1, R.string.role_driver),
    PASSENGER(2, R.string.role_passenger)
}
