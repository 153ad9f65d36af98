package ch.sysavik.app.data.model

/**
 * Used to filter circles
 */
data class CircleFilters(
   /**
    * To filter circles by keywords
    */
   var keyword: String = "",
   /**
    * Show-all flag
    */
   var showAll: Boolean = false
)
