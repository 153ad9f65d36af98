/*
 * Holds a public-inclusion flag and an optional keyword, fixed at construction.
 */
package data.model

data class Filters(
    val includePublic: Boolean,
    val keyword: String?
)
