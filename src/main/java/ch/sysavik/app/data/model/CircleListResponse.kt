package ch.sysavik.app.data.model

/**
 * Page of circles returned with its paging information.
 */
data class CircleListResponse(
   /**
    * List of circles
    */
   val circles: List<Circle>,
   /**
    * Filters used
    */
   val filters: Map<String, Any>? = null,
   /**
    * Flag to inform if this is the last page
    */
   val isLastPage: Boolean? = null,
   /**
    * Total number of circles
    */
   val totalOccurrences: Int? = null
)
