package ch.sysavik.app.data.repository

import ch.sysavik.app.data.model.Circle
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.utils.TokenProvider

/**
 * Repository pour gérer les opérations relatives aux cercles, telles que le chargement de la liste
 * des cercles avec les informations du membre actuel.
 */
class CircleRepository(
  private val apiService: ApiService,
  private val tokenProvider: TokenProvider
) {
  /**
   * Charge la liste des cercles depuis l’API en fonction du paramètre `includePublic`.
   * Le paramètre `isMember` est déjà inclus dans la réponse de l’API.
   *
   * @param includePublic Filtre transmis à l’API pour sélectionner les cercles
   * @return Liste des cercles avec isMember inclus
   * @throws Exception si la réponse est en erreur
   */
  suspend fun getCircles(includePublic: Int, keyword: String? = null, offset: Int = 0, limit: Int = 10): List<Circle> {
    // Appel de l’API avec le paramètre dynamique pour filtrer les cercles
    val response = apiService.getCircles(includePublic, keyword,offset,limit)
    // Any non-2xx status throws, and the message carries the HTTP code and the error body text, so
    // callers must catch it to report the failure.
    if (!response.isSuccessful) {
      throw Exception("Erreur de chargement des cercles (${response.code()}): ${response.errorBody()?.string()}")
    }

    // A successful response with no body or no circle list gives an empty list, not an error.
    val data = response.body()
    val circles = data?.circles ?: emptyList()

    // On renvoie la liste telle quelle, les isMember viennent déjà de l’API
    return circles.map { circle ->
      Circle(
        id = circle.id,
        name = circle.name,
        description = circle.description,
        isPublic = circle.isPublic,
        timestamp = circle.timestamp,
        isMember = circle.isMember, // déjà inclus
        memberCount = circle.memberCount,
        isCandidate = circle.isCandidate, // déjà inclus
        isPending = circle.isPending, // déjà inclus
      )
    }
  }
}
