/*
 * Immutable pair of a string id and a pseudo, compared by value.
 */
package ch.sysavik.app.data.model

data class Creator(
    val id: String,
    val pseudo: String,
)
