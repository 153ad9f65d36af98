/*
 * Wraps one page of items with a flag that tells whether more pages remain.
 */
package ch.sysavik.app.data.model

data class PagedResult<T>(
    val items: List<T>,
    val hasMore: Boolean
)
