package ch.sysavik.app.data.model

/**
 * Circle member response from backend API
 */
data class CircleMemberRaw(
   /**
    * Id in links table
    */
   val id: Int,
   /**
    * Id of user linked to circle
    */
   val idPerson: Int,
   /**
    * role of user in circle
    */
   val role: Int,
   /**
    * Pseudo of user linked to circle
    */
   val pseudo: String,
   /**
    * Avatar of user linked to circle
    */
   val avatarUrl: String?,
   /**
    * Timestamp of creation link to circle
    */
   val createdAt: String?
) {
   /**
    * Numeric ids become strings, so the result's nullable id fields are always filled.
    */
   fun toCircleMember(): CircleMember {
      val roleEnum = MemberRole.fromRoleId(role) // convertir en enum

      // status and isAdmin both come from the single role value, so they cannot disagree.
      return CircleMember(
         id = id.toString(),
         idUser = idPerson.toString(),
         pseudo = pseudo,
         avatar = avatarUrl,
         status = roleEnum.status,                 // utiliser le status correspondant
         isAdmin = roleEnum == MemberRole.ADMIN,  // déduire si admin
         createdAt = createdAt
      )
   }
}
