package ch.sysavik.app.data.model

/**
 * isMember, isCandidate and isPending are independent flags; nothing here stops several being true
 * at once.
 */
data class Circle(
   /**
    * Unique identifier for the circle in database
    */
   val id: Int,
   /**
    * Title of the circle
    */
   val name: String,
   /**
    * Description of the circle
    */
   val description: String,
   /**
    * true = public circle
    * false = private circle
    */
   val isPublic: Boolean,
   /**
    * Timestamp of circle creation
    */
   val timestamp: String,
   /**
    * true if user is member of circle
    */
   val isMember: Boolean,
   /**
    * true if user is candidate
    * false otherwise
    */
   val isCandidate: Boolean,
   /**
    * true if there is a pending invite
    * false otherwise
    */
   val isPending: Boolean,
   /**
    * Number of members in circle
    */
   val memberCount: Int
)
