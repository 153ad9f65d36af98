package ch.sysavik.app.data.model

/**
 * Circle member used internally to ease manipulation
 */
data class CircleMember(
   /**
    * Id in links table
    */
   val id: String?,
   /**
    * Id of user linked to circle
    */
   val idUser: String?,
   /**
    * Pseudo of user linked to circle
    */
   val pseudo: String,
   /**
    * Avatar of user linked to circle
    */
   val avatar: String?,
   /**
    * Membership status of user in circle
    */
   val status: String,
   /**
    * true => user is administrator of the circle
    * false => user is not administrator of the circle
    */
   val isAdmin: Boolean,
   /**
    * Timestamp of creation link to circle
    */
   val createdAt: String?
)
