/*
 * Builds a new Circle from the given one, copying each listed field unchanged.
 */
package ch.sysavik.app.utils

import ch.sysavik.app.data.model.Circle

fun mapCircleResponse(circle: Circle) = Circle(
    id = circle.id,
    name = circle.name,
    description = circle.description,
    isPublic = circle.isPublic,
    timestamp = circle.timestamp,
    isMember = circle.isMember,
    isCandidate = circle.isCandidate,
    isPending = circle.isPending,
    memberCount = circle.memberCount
)
