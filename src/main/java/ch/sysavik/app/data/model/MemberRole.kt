/*
 * Links each role to a numeric id and a status string, and lookups fall back to MEMBER.
 */
package ch.sysavik.app.data.model

enum class MemberRole(val roleId: Int, val status: String) {
    ADMIN(1, "admin"),
    PENDING(2, "pending"),
    CANDIDATE(4, "candidate"),
    REJECTED(3, "declined"),
    MEMBER(0, "member");

    companion object {
        /**
         * For example, both fromRoleId(5) and fromRoleId(null) return MEMBER.
         */
        fun fromRoleId(id: Int?): MemberRole =
            entries.firstOrNull { it.roleId == id } ?: MEMBER

        fun fromStatus(status: String): MemberRole =
            entries.firstOrNull { it.status == status } ?: MEMBER
    }
}
