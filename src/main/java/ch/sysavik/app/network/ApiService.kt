/*
 * Declares the backend's HTTP routes as a Retrofit interface. Each suspend method maps to one
 * request, and its @Path, @Query, @Field, @Part, @Header and @Body arguments fill in the URL,
 * headers and body, while Gson converts the reply. Methods that return retrofit2.Response give the
 * caller the status code and error body. Methods that return a plain model rely on Retrofit
 * throwing on a non-2xx reply. Retrofit builds the instances, for example in
 * EventRetrofitInstance, where an AuthInterceptor adds the token and language headers to every
 * call.
 */
package ch.sysavik.app.network

import ch.sysavik.app.data.model.CircleListResponse
import ch.sysavik.app.data.model.CircleMemberRaw
import ch.sysavik.app.data.model.ConversationResponse
import ch.sysavik.app.data.model.ConversationsResponse
import ch.sysavik.app.data.model.DeleteMessageResponse
import ch.sysavik.app.data.model.EventDetail
import ch.sysavik.app.data.model.EventListResponse
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.GalaxyApiResponse
import ch.sysavik.app.data.model.InviteMemberRequest
import ch.sysavik.app.data.model.LoginRequest
import ch.sysavik.app.data.model.LoginResponse
import ch.sysavik.app.data.model.Message
import ch.sysavik.app.data.model.MessageResponse
import ch.sysavik.app.data.model.ParticipationRequest
import ch.sysavik.app.data.model.RideConsultResponse
import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideRequest
import ch.sysavik.app.data.model.RideResponseRequest
import ch.sysavik.app.data.model.RideResponseResult
import ch.sysavik.app.data.model.SendPrivateMessageBody
import ch.sysavik.app.data.model.ToggleReadResponse
import ch.sysavik.app.data.model.UnreadMessagesCountItem
import ch.sysavik.app.data.model.UnreadMessagesRequest
import ch.sysavik.app.data.model.Weather

import data.model.Ride

import kotlin.Result
import kotlin.Unit

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Wrapped in Response so that a rejected login comes back as a status code and error body the
     * caller can inspect, not as an exception.
     */
    @POST("/api/login")
    suspend fun login(@Body request: LoginRequest): retrofit2.Response<LoginResponse>

    @GET("/api/profile")
    suspend fun getProfile(): ProfileResponse

    @POST("/api/profile")
    suspend fun updateProfile(
        @Body body: ProfileUpdateRequest
    ): ApiResponse

    /**
     * This is the form-encoded variant of the message route. sendMessageWithImage posts to the
     * same URL as multipart, so the server gets the text under the name text in either form.
     */
    @FormUrlEncoded
    @POST("/api/conversation/{contextType}/{contextId}/message")
    suspend fun sendMessage(
        @Path("contextType") contextType: String,
        @Path("contextId") contextId: Int,
        @Field("text") text: String
    ): MessageResponse

    @GET("/api/user/conversations")
    suspend fun getUserConversations(): ConversationsResponse

    @GET("/api/conversation/{contextType}/{contextId}")
    suspend fun getConversation(
        @Path("contextType") contextType: String,
        @Path("contextId") contextId: Int
    ): ConversationResponse

    @POST("/api/toggle-read/{messageId}")
    suspend fun toggleRead(@Path("messageId") messageId: Int): ToggleReadResponse

    @DELETE("/api/conversation/{contextType}/{contextId}/message/{messageId}")
    suspend fun deleteMessage(
        @Path("contextType") contextType: String,
        @Path("contextId") contextId: Int,
        @Path("messageId") messageId: Int
    ): DeleteMessageResponse

    @Multipart
    @POST("/api/conversation/{contextType}/{contextId}/message")
    suspend fun sendMessageWithImage(
        @Path("contextType") contextType: String,
        @Path("contextId") contextId: Int,
        @Part("text") text: RequestBody,
        @Part image: MultipartBody.Part
    ): retrofit2.Response<Message>

    @GET("/api/getcircles")
    suspend fun getCircles(
        @Query("includePublic") includePublic: Int = 0,
        @Query("keyword") keyword: String? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 10
    ): retrofit2.Response<CircleListResponse>

    /**
     * Response<Unit> discards any body, so callers judge success from the status code alone.
     */
    @POST("/api/circle/leave/{idCircle}")
    suspend fun leaveCircle(
        @Path("idCircle") idCircle: Int
    ): retrofit2.Response<Unit>

    @POST("/api/circle/postulate/{idCircle}")
    suspend fun postulateToCircle(
        @Path("idCircle") idCircle: Int
    ): retrofit2.Response<Unit>


    @POST("/api/invite-member")
    suspend fun inviteMember(@Body request: InviteMemberRequest): retrofit2.Response<Unit>

    @GET("/api/event-types")
    suspend fun getEventTypes(): retrofit2.Response<List<EventType>>

    @GET("/api/suggest-places")
    suspend fun suggestPlaces(@Query("q") query: String): List<String>

    /**
     * Each nullable filter is sent only when set, so a call with only defaults sends just
     * limit=10&offset=0. Booleans go out as true or false.
     */
    @GET("/api/listevents")
    suspend fun getEvents(
        @Query("distance") distance: Int? = null,
        @Query("keyword") keyword: String? = null,
        @Query("type") type: Int? = null,
        @Query("myEvents") myEvents: Boolean? = null,
        @Query("participatingEvents") participatingEvents: Boolean? = null,
        @Query("showCanceled") showCanceled: Boolean? = null,
        @Query("showPastEvents") showPastEvents: Boolean? = null,
        @Query("limit") limit: Int = 10,
        @Query("offset") offset: Int = 0,
        @Query("language") language: String? = null,
        @Query("idCircle") idCircle: Int? = null
    ): retrofit2.Response<EventListResponse>

    /**
     * includeParticipationDetails is always sent, as true unless the caller passes false, and
     * participationId only when it is non-null.
     */
    @GET("/api/event/{id}")
    suspend fun getEventById(
        @Path("id") eventId: String,
        @Query("includeParticipationDetails") includeParticipationDetails: Boolean = true,
        @Query("participationId") participationId: String? = null
    ): retrofit2.Response<EventDetail>

    @POST("/api/participate/{eventId}")
    suspend fun participate(
        @Path("eventId") eventId: Int,
        @Body request: ParticipationRequest
    ): retrofit2.Response<Unit>

    @GET("weather/{eventId}")
    suspend fun getWeatherForEvent(
        @Path("eventId") eventId: Int
    ): List<Weather>

    /**
     * Takes the same filters as getEvents but is scoped to one circle by path, and type is sent as
     * a String here, not an Int.
     */
    @GET("/api/circle/{idCircle}/events")
    suspend fun getGalaxyData(
        @Path("idCircle") idCircle: Int,
        @Query("limit") limit: Int = 10,
        @Query("offset") offset: Int = 0,
        @Query("language") language: String? = null,
        @Query("showPastEvents") showPastEvents: Boolean? = null,
        @Query("showCanceled") showCanceled: Boolean? = null,
        @Query("myEvents") myEvents: Boolean? = null,
        @Query("participatingEvents") participatingEvents: Boolean? = null,
        @Query("keyword") keyword: String? = null,
        @Query("type") type: String? = null,
        @Query("distance") distance: Int? = null
    ): retrofit2.Response<GalaxyApiResponse>

    @GET("/api/circle/{circleId}/members")
    suspend fun getCircleMembers(
        @Path("circleId") circleId: String
    ): List<CircleMemberRaw>

// Routes membres
    @POST("/api/circle/{circleId}/member/{userId}/promote")
    suspend fun promoteMember(
        @Path("circleId") circleId: String,
        @Path("userId") userId: String
    ): Result<Unit>


    /**
     * Promote and demote address the member by user id, whereas accept, kick and refuse below take
     * a membership id.
     */
    @POST("/api/circle/{circleId}/member/{userId}/demote")
    suspend fun demoteMember(
        @Path("circleId") circleId: String,
        @Path("userId") userId: String
    ): Result<Unit>


    /**
     * Declared without a return type, so the call returns Unit and a non-2xx reply surfaces only
     * as a thrown HttpException.
     */
    @POST("/api/circle/{circleId}/member/{membershipId}/accept")
    suspend fun acceptMember(
        @Path("circleId") circleId: String,
        @Path("membershipId") membershipId: String)


    @POST("/api/circle/{circleId}/member/{membershipId}/kick")
    suspend fun kickMember(
        @Path("circleId") circleId: String,
        @Path("membershipId") membershipId: String)


    @POST("/api/circle/{circleId}/member/{membershipId}/refuse")
    suspend fun refuseMember(
        @Path("circleId") circleId: String,
        @Path("membershipId") membershipId: String)

    /**
     * A null contextId is left out of the query, leaving only contextType.
     */
    @GET("/api/unreadMessagesCount")
    suspend fun getUnreadMessagesCount(
        @Query("contextType") contextType: String,
        @Query("contextId") contextId: Int?
    ): retrofit2.Response<List<UnreadMessagesCountItem>>

    /**
     * The ids go in the JSON request body rather than the query string.
     */
    @POST("/api/unreadMessagesCounts") // bulk
    suspend fun getUnreadMessagesCountForMembers(
        @Body request: UnreadMessagesRequest
    ): retrofit2.Response<List<UnreadMessagesCountItem>>

    @GET("/api/rides/{idRide}")
    suspend fun getRideDetailsById(
        @Path("idRide") idRide: String,
        @Query("idSelf") idSelf: String? // nullable = optionnel
    ): Response<RideDetailResponse>

    @POST("/api/messages/private/{privateConversationId}/send")
    suspend fun sendPrivateMessage(
        @Path("privateConversationId") privateConversationId: Int,
        @Body body: SendPrivateMessageBody
    ): Response<Unit>

    /**
     * The date strings are sent unchanged, so the caller must format them. Offset and limit page
     * as in getCircles.
     */
    @GET("/api/rides/list")
    suspend fun getRides(
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
        @Query("role") role: String? = null,
        @Query("driverStatus") driverStatus: Int? = null,
        @Query("passengerStatus") passengerStatus: Int? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 10
    ): Response<List<Ride>>

    /**
     * Finds the ride by its driver and passenger pair, while getRideDetailsById looks it up by
     * ride id. Both return RideDetailResponse.
     */
    @GET("/api/ride/{idDriver}/{idPassenger}")
    suspend fun getRideDetail(
        @Path("idDriver") idDriver: String,
        @Path("idPassenger") idPassenger: String
    ): Response<RideDetailResponse>

    @GET("/api/rideconsult/{idOther}")
    suspend fun getRideConsult(
        @Path("idOther") idOther: String
    ): Response<RideConsultResponse>

    @POST("/api/ride/respond")
    suspend fun respondToRide(
        @Body request: RideResponseRequest
    ): Response<RideResponseResult>

    /**
     * The language passed here becomes a per-call Accept-Language header. AuthInterceptor then
     * appends its own with addHeader, so the request may carry two Accept-Language values.
     */
    @POST("/api/ridetransaction/{role}/{id_participation_other}/{id_participation_self}")
    suspend fun postRide(
        @Header("Accept-Language") language: String,
        @Path("role") role: String,
        @Path("id_participation_other") idParticipationOther: Int,
        @Path("id_participation_self") idParticipationSelf: Int,
        @Body body: RideRequest
    ): ApiResponse


    companion object {

        /**
         * Returns the service held by RetrofitInstance rather than building a client, so calls go
         * through whatever client that object configures.
         */
        fun create(): ApiService {
            return RetrofitInstance.apiService
        }
    }
}
