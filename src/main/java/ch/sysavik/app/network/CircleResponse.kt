/*
 * One page of circles, with its limit, offset and last-page flag.
 */
package ch.sysavik.app.network

import ch.sysavik.app.data.model.Circle

data class CircleResponse(
    val circles: List<Circle>,
    val limit: Int,
    val offset: Int,
    val isLastPage: Boolean
)
