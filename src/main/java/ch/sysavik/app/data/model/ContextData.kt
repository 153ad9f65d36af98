package ch.sysavik.app.data.model

/**
 * Modèle représentant les données contextuelles d'une conversation
 */
data class ContextData(
    val id: Int,
    val name: String,
    val description: String,
    val public: Int,
    val timestamp: String,
    val link: String
)
