/*
 * Member list filter, which defaults to an empty keyword with the member and admin roles selected.
 */
package ch.sysavik.app.data.model

data class MemberFilters(
    val keyword: String = "",
    val selectedRoles: Set<String> = setOf("member", "admin"),
)
