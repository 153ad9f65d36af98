// Stand-in of the app's REST backend, which can't be had here: a small working replacement that
// keeps users, events, participations, rides, circles and conversations in memory, starting from
// stubs/seed.json. It serves only the calls that the app makes, over plain HTTP on this machine.
// Start it on its own: see the README. Tests start it in-process on a free port.
package ch.sysavik.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class User(val id: Int, var email: String, var pseudo: String, var password: String, var address: String?)
class PlaceRow(val address: String, val lat: Double, val lng: Double)
class EventTypeRow(val id: Int, val label: String)
class MemberRow(val id: Int, val userId: Int, var role: Int, val createdAt: String? = null)
class CircleRow(val id: Int, val name: String, val description: String, val isPublic: Boolean, val timestamp: String, val members: MutableList<MemberRow>)
class WeatherRow(val date: String, val temperature: Double, val condition: String, val icon: String, val windSpeed: Double, val precipitation: Double, val sourceUrl: String)
class EventRow(
    val id: Int, val title: String, val description: String, val date: String, val time: String?, val dateEnd: String?,
    val timeEnd: String?, val type: Int?, val language: String?, val address: String?, val creatorId: Int,
    val canceled: Boolean, val circleIds: List<Int>, val weather: List<WeatherRow>
)
class ParticipationRow(
    val id: Int, val eventId: Int, val userId: Int, var driver: Int, var nb_places: Int, var address: String?,
    var meet_time: String?, var return_time: String?, val timestamp: String? = null
)
class RideRow(val id: Int, val driverPart: Int, val passengerPart: Int, val nbPlaces: Int, val comment: String, var driverStatus: Int, var passengerStatus: Int)
class MessageRow(
    val id: Int, val contextType: String, val contextId: Int, val authorId: Int, var text: String, val timestamp: String,
    val readBy: MutableSet<Int> = mutableSetOf()
)
class Seed(
    val apiKeys: List<String>, val users: List<User>, val places: List<PlaceRow>, val eventTypes: List<EventTypeRow>,
    val circles: List<CircleRow>, val events: List<EventRow>, val participations: List<ParticipationRow>,
    val rides: List<RideRow>, val messages: List<MessageRow>
)

class HttpError(val status: Int, val body: Any) : Exception()

class StandInServer(seedFile: File, port: Int = 0) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    private val apiKeys = seed.apiKeys.toSet()
    private val users = seed.users.toMutableList()
    private val places = seed.places
    private val circles = seed.circles.map { c -> CircleRow(c.id, c.name, c.description, c.isPublic, c.timestamp, c.members.toMutableList()) }
    private val events = seed.events
    private val participations = seed.participations.toMutableList()
    private val rides = seed.rides.toMutableList()
    private val messages = seed.messages.map { MessageRow(it.id, it.contextType, it.contextId, it.authorId, it.text, it.timestamp, mutableSetOf(it.authorId)) }.toMutableList()
    private val appTokens = mutableSetOf<String>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private val secret = UUID.randomUUID().toString().toByteArray()
    private var nextId = 1000
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port
    val origin: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
    }

    fun start(): StandInServer = apply { server.start() }
    fun stop() = server.stop(0)

    // ---------------------------------------------------------------- plumbing

    private class Call(val ex: HttpExchange, val method: String, val path: List<String>, val query: Map<String, String>, val body: ByteArray) {
        val contentType: String = ex.requestHeaders.getFirst("Content-Type") ?: ""
    }

    private fun handle(ex: HttpExchange) {
        val query = decodeForm(ex.requestURI.rawQuery ?: "")
        val call = Call(ex, ex.requestMethod, ex.requestURI.path.trim('/').split('/'), query, ex.requestBody.readBytes())
        val (status, body) = try {
            200 to route(call)
        } catch (e: HttpError) {
            e.status to e.body
        } catch (e: Exception) {
            400 to mapOf("success" to false, "message" to (e.message ?: "Requête invalide"))
        }
        val bytes = when (body) {
            is ByteArray -> body.also { ex.responseHeaders.add("Content-Type", "image/png") }
            else -> gson.toJson(body).toByteArray().also { ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8") }
        }
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun decodeForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = it.substringAfter('=', "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun json(call: Call): JsonObject = JsonParser.parseString(String(call.body)).asJsonObject
    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.int(k: String): Int? = get(k)?.takeIf { !it.isJsonNull }?.asInt

    private fun fail(status: Int, message: String): Nothing = throw HttpError(status, mapOf("success" to false, "message" to message))

    private fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.toByteArray()))
    }

    /** A JWT (header.payload.signature) whose payload carries the user's id as "userId". */
    fun tokenFor(user: User): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = enc.encodeToString("""{"userId":"${user.id}","pseudo":"${user.pseudo}"}""".toByteArray())
        return "$head.$payload.${sign("$head.$payload")}"
    }

    private fun userOf(call: Call): User {
        val token = call.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: fail(401, "Non authentifié")
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) fail(401, "Jeton invalide")
        val id = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject.str("userId")?.toIntOrNull()
        return users.find { it.id == id } ?: fail(401, "Utilisateur inconnu")
    }

    private fun newId() = nextId++
    private fun now(): String = LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString() + "Z"
    private fun isEmail(s: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(s)
    private fun placeOf(address: String?) = places.find { it.address.equals(address, ignoreCase = true) }

    // ---------------------------------------------------------------- routes

    private fun route(c: Call): Any {
        val p = c.path
        fun at(vararg parts: String) = p.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == p[it] }
        return when {
            c.method == "GET" && p.size == 2 && (p[0] == "images" || p[0] == "uploads") ->
                uploads[p[1]] ?: placeholderPng
            c.method == "GET" && at("api", "token") -> appToken(c)
            c.method == "POST" && at("api", "connect") -> connect(c)
            c.method == "POST" && at("api", "register") -> register(c)
            c.method == "GET" && at("api", "profile") -> profile(userOf(c))
            c.method == "POST" && at("api", "profile") -> updateProfile(c, userOf(c))
            c.method == "GET" && at("api", "suggest-places") -> suggestPlaces(c)
            c.method == "GET" && at("api", "event-types") -> seed.eventTypes
            c.method == "GET" && at("api", "listevents") -> listEvents(c, userOf(c))
            c.method == "GET" && at("api", "event", "*") -> eventDetail(c, userOf(c), p[2].toInt())
            c.method == "POST" && at("api", "participate", "*") -> participate(c, userOf(c), p[2].toInt())
            c.method == "GET" && at("api", "circle", "*", "events") -> circleEvents(c, userOf(c), p[2].toInt())
            c.method == "GET" && at("api", "getcircles") -> listCircles(c, userOf(c))
            c.method == "POST" && at("api", "circle", "leave", "*") -> leaveCircle(userOf(c), p[3].toInt())
            c.method == "POST" && at("api", "circle", "postulate", "*") -> postulate(userOf(c), p[3].toInt())
            c.method == "POST" && at("api", "invite-member") -> invite(c, userOf(c))
            c.method == "GET" && at("api", "circle", "*", "members") -> members(userOf(c), p[2].toInt())
            c.method == "POST" && at("api", "circle", "*", "member", "*", "*") -> memberAction(userOf(c), p[2].toInt(), p[4].toInt(), p[5])
            c.method == "POST" && at("api", "ridetransaction", "*", "*", "*") -> postRide(c, userOf(c), p[2], p[3].toInt(), p[4].toInt())
            c.method == "GET" && at("api", "ride", "*", "*") -> rideBetween(userOf(c), p[2].toInt(), p[3].toInt())
            c.method == "GET" && at("api", "rides", "list") -> listRides(c, userOf(c))
            c.method == "GET" && at("api", "rides", "*") -> rideById(userOf(c), p[2].toInt())
            c.method == "POST" && at("api", "ride", "respond") -> respond(c, userOf(c))
            c.method == "GET" && at("api", "rideconsult", "*") -> rideConsult(userOf(c), p[2].toInt())
            c.method == "GET" && at("api", "conversation", "*", "*") -> conversation(userOf(c), p[2], p[3].toInt())
            c.method == "POST" && at("api", "conversation", "*", "*", "message") -> sendMessage(c, userOf(c), p[2], p[3].toInt())
            c.method == "DELETE" && at("api", "conversation", "*", "*", "message", "*") -> deleteMessage(userOf(c), p[2], p[3].toInt(), p[5].toInt())
            c.method == "POST" && at("api", "toggle-read", "*") -> toggleRead(userOf(c), p[2].toInt())
            c.method == "GET" && at("api", "unreadMessagesCount") -> unreadCounts(c, userOf(c))
            c.method == "GET" && at("api", "user", "conversations") -> userConversations(userOf(c))
            else -> fail(404, "Introuvable: ${c.method} /${p.joinToString("/")}")
        }
    }

    // ---------------------------------------------------------------- account

    private fun appToken(c: Call): String {
        if (c.query["apiKey"] !in apiKeys) fail(401, "Clé d'application inconnue")
        return UUID.randomUUID().toString().also { appTokens += it }
    }

    private fun connect(c: Call): String {
        val form = decodeForm(String(c.body))
        if (form["token"] !in appTokens) fail(401, "Jeton d'application invalide")
        val user = users.find { it.email.equals(form["email"], ignoreCase = true) && it.password == form["password"] }
            ?: fail(401, "E-mail ou mot de passe incorrect")
        return tokenFor(user)
    }

    private fun register(c: Call): Any {
        val b = json(c)
        val email = b.str("email")?.trim() ?: ""
        val pseudo = b.str("pseudo")?.trim() ?: ""
        val errors = mutableMapOf<String, String>()
        if (!isEmail(email) || users.any { it.email.equals(email, ignoreCase = true) }) errors["email"] = "E-mail invalide ou déjà utilisé"
        if (pseudo.length < 3 || users.any { it.pseudo.equals(pseudo, ignoreCase = true) }) errors["pseudo"] = "Pseudo invalide ou déjà utilisé"
        val password = b.str("password") ?: ""
        if (password.length < 8 || password != b.str("confirmPassword")) errors["password"] = "Mot de passe trop court ou différent"
        if (errors.isNotEmpty()) throw HttpError(422, mapOf("errors" to errors))
        val user = User(newId(), email, pseudo, password, null)
        users += user
        return mapOf("success" to true, "id" to user.id)
    }

    private fun profile(u: User) = mapOf("email" to u.email, "pseudo" to u.pseudo, "address" to u.address, "id_place" to placeOf(u.address)?.let { places.indexOf(it) + 1 })

    private fun updateProfile(c: Call, u: User): Any {
        val b = json(c)
        val email = b.str("email")?.trim() ?: ""
        val pseudo = b.str("pseudo")?.trim() ?: ""
        val errors = mutableListOf<String>()
        if (!isEmail(email) || users.any { it !== u && it.email.equals(email, ignoreCase = true) }) errors += "E-mail invalide ou déjà utilisé"
        if (pseudo.length < 3 || users.any { it !== u && it.pseudo.equals(pseudo, ignoreCase = true) }) errors += "Pseudo invalide ou déjà utilisé"
        val password = b.str("password")
        if (password != null && (password.length < 8 || password != b.str("confirmPassword"))) errors += "Mot de passe trop court ou différent"
        if (errors.isNotEmpty()) return mapOf("success" to false, "errors" to errors, "message" to "Formulaire invalide")
        u.email = email; u.pseudo = pseudo
        if (password != null) u.password = password
        b.str("address")?.let { u.address = it }
        return mapOf("success" to true, "errors" to null, "message" to "Profil mis à jour")
    }

    private fun suggestPlaces(c: Call): List<String> {
        val q = c.query["q"]?.trim() ?: ""
        return places.map { it.address }.filter { q.isNotEmpty() && it.contains(q, ignoreCase = true) }
    }

    // ---------------------------------------------------------------- events

    private fun event(id: Int) = events.find { it.id == id } ?: fail(404, "Événement introuvable")

    private fun distanceKm(a: PlaceRow, b: PlaceRow): Double {
        val r = 6371.0
        val dLat = Math.toRadians(b.lat - a.lat); val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).pow(2)
        return 2 * r * asin(sqrt(h))
    }

    private fun circleJson(c: CircleRow, u: User): Map<String, Any?> {
        val m = c.members.find { it.userId == u.id }
        return mapOf(
            "id" to c.id, "name" to c.name, "description" to c.description, "isPublic" to c.isPublic, "timestamp" to c.timestamp,
            "isMember" to (m?.role == 0 || m?.role == 1), "isCandidate" to (m?.role == 4), "isPending" to (m?.role == 2),
            "memberCount" to c.members.count { it.role == 0 || it.role == 1 }
        )
    }

    private fun eventJson(e: EventRow, u: User): Map<String, Any?> {
        val place = placeOf(e.address)
        return mapOf(
            "id" to e.id, "title" to e.title, "description" to e.description, "date" to e.date, "time" to e.time,
            "formattedDate" to e.date, "formattedTime" to (e.time ?: ""),
            "isInCircle" to e.circleIds.any { id -> circles.find { it.id == id }?.members?.any { it.userId == u.id && it.role <= 1 } == true },
            "isOrganizer" to (e.creatorId == u.id),
            "place" to mapOf("address" to (e.address ?: ""), "lat" to (place?.lat ?: 0.0), "lng" to (place?.lng ?: 0.0)),
            "circles" to e.circleIds.mapNotNull { id -> circles.find { it.id == id } }.map { circleJson(it, u) }
        )
    }

    private fun filterEvents(c: Call, u: User, idCircle: Int?): List<EventRow> {
        val q = c.query
        val keyword = q["keyword"]?.trim().orEmpty()
        val distance = q["distance"]?.toIntOrNull() ?: 0
        val home = placeOf(u.address)
        return events.filter { e ->
            (keyword.isEmpty() || e.title.contains(keyword, true) || e.description.contains(keyword, true)) &&
                (q["type"].isNullOrEmpty() || e.type == q["type"]!!.toInt()) &&
                (q["myEvents"] != "true" || e.creatorId == u.id) &&
                (q["participatingEvents"] != "true" || participations.any { it.eventId == e.id && it.userId == u.id }) &&
                (q["showCanceled"] == "true" || !e.canceled) &&
                (q["showPastEvents"] == "true" || !LocalDate.parse(e.date).isBefore(LocalDate.now())) &&
                (q["language"].isNullOrEmpty() || e.language == q["language"]) &&
                (idCircle == null || idCircle in e.circleIds) &&
                (distance <= 0 || home == null || placeOf(e.address)?.let { distanceKm(home, it) <= distance } == true)
        }.sortedBy { it.date + (it.time ?: "") }
    }

    private fun <T> page(list: List<T>, c: Call): List<T> =
        list.drop(c.query["offset"]?.toIntOrNull() ?: 0).take(c.query["limit"]?.toIntOrNull() ?: 10)

    private fun listEvents(c: Call, u: User): Any {
        val all = filterEvents(c, u, c.query["idCircle"]?.toIntOrNull())
        val pageList = page(all, c)
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        return mapOf("events" to pageList.map { eventJson(it, u) }, "filters" to c.query,
            "isLastPage" to (offset + pageList.size >= all.size), "totalOccurrences" to all.size)
    }

    private fun ridePlaces(p: ParticipationRow): Map<String, Int> {
        val asDriver = p.driver == 1
        val links = rides.filter { (if (asDriver) it.driverPart else it.passengerPart) == p.id }
        val occupied = links.filter { it.driverStatus == 1 && it.passengerStatus == 1 }.sumOf { it.nbPlaces }
        val pending = links.filter { !(it.driverStatus == 1 && it.passengerStatus == 1) && it.driverStatus != 2 && it.passengerStatus != 2 }.sumOf { it.nbPlaces }
        return mapOf("total" to p.nb_places, "pending" to pending, "occupied" to occupied, "remaining" to maxOf(0, p.nb_places - occupied))
    }

    private fun placeJson(address: String?): Map<String, Any?>? = placeOf(address)?.let {
        mapOf("id" to (places.indexOf(it) + 1).toString(), "address" to it.address, "lat" to it.lat, "lng" to it.lng)
    }

    private fun eventDetail(c: Call, u: User, id: Int): Any {
        val e = event(id)
        val mine = participations.filter { it.eventId == id && it.userId == u.id }
        val own = mine.find { it.id.toString() == c.query["participationId"] } ?: mine.firstOrNull()
        val creator = users.find { it.id == e.creatorId }
        return eventJson(e, u) + mapOf(
            "id" to e.id.toString(), "dateEnd" to e.dateEnd, "timeEnd" to e.timeEnd,
            "place" to placeJson(e.address), "creator" to creator?.let { mapOf("id" to it.id.toString(), "pseudo" to it.pseudo) },
            "isParticipating" to mine.isNotEmpty(),
            "userParticipations" to mine.map { p ->
                mapOf("idParticipation" to p.id.toString(), "isOrganizer" to (e.creatorId == u.id), "travelType" to p.driver,
                    "places" to ridePlaces(p), "place" to placeJson(p.address), "meetTime" to p.meet_time, "returnTime" to p.return_time)
            },
            "participants" to participations.filter { it.eventId == id }.map { p ->
                val ride = own?.let { o -> rides.find { (it.driverPart == o.id && it.passengerPart == p.id) || (it.passengerPart == o.id && it.driverPart == p.id) } }
                mapOf("id" to p.userId.toString(), "idParticipation" to p.id.toString(), "pseudo" to (users.find { it.id == p.userId }?.pseudo ?: "?"),
                    "travelType" to p.driver, "place" to placeJson(p.address), "places" to ridePlaces(p),
                    "rideLink" to ride?.let { mapOf("id" to it.id, "direction" to if (it.passengerPart == own.id) "asPassenger" else "asDriver") })
            },
            "weather" to e.weather, "conversation" to null
        )
    }

    private fun participate(c: Call, u: User, eventId: Int): Any {
        event(eventId)
        val b = json(c)
        val driver = b.int("driver") ?: 0
        if (driver !in 0..2) fail(422, "Rôle invalide")
        val places = if (driver == 0) 0 else (b.int("nb_places") ?: 0)
        val existing = participations.find { it.eventId == eventId && it.userId == u.id }
        val p = existing ?: ParticipationRow(newId(), eventId, u.id, driver, places, null, null, null).also { participations += it }
        p.driver = driver; p.nb_places = places; p.address = b.str("address"); p.meet_time = b.str("meet_time"); p.return_time = b.str("return_time")
        return mapOf("success" to true, "id" to p.id)
    }

    private fun circleEvents(c: Call, u: User, id: Int): Any {
        val circle = circles.find { it.id == id } ?: fail(404, "Cercle introuvable")
        val m = circle.members.find { it.userId == u.id }
        return mapOf("circle" to circleJson(circle, u), "events" to page(filterEvents(c, u, id), c).map { eventJson(it, u) },
            "isMember" to (m?.role == 0 || m?.role == 1), "isAdmin" to (m?.role == 1), "isPending" to (m?.role == 2 || m?.role == 4),
            "unreadMessagesCount" to unread(u, "circle", id))
    }

    // ---------------------------------------------------------------- circles

    private fun listCircles(c: Call, u: User): Any {
        val keyword = c.query["keyword"]?.trim().orEmpty()
        val all = circles.filter { circle ->
            (circle.members.any { it.userId == u.id && it.role != 3 } || (c.query["includePublic"] == "1" && circle.isPublic)) &&
                (keyword.isEmpty() || circle.name.contains(keyword, true) || circle.description.contains(keyword, true))
        }
        val list = page(all, c)
        return mapOf("circles" to list.map { circleJson(it, u) }, "filters" to c.query,
            "isLastPage" to ((c.query["offset"]?.toIntOrNull() ?: 0) + list.size >= all.size), "totalOccurrences" to all.size)
    }

    private fun circle(id: Int) = circles.find { it.id == id } ?: fail(404, "Cercle introuvable")

    private fun leaveCircle(u: User, id: Int): Any {
        val circle = circle(id)
        if (!circle.members.removeIf { it.userId == u.id }) fail(404, "Pas membre")
        return mapOf("success" to true)
    }

    private fun postulate(u: User, id: Int): Any {
        val circle = circle(id)
        if (circle.members.any { it.userId == u.id && it.role != 3 }) fail(409, "Déjà membre ou candidat")
        circle.members.removeIf { it.userId == u.id }
        circle.members += MemberRow(newId(), u.id, 4, now())
        return mapOf("success" to true)
    }

    private fun requireAdmin(u: User, circle: CircleRow) {
        if (circle.members.none { it.userId == u.id && it.role == 1 }) fail(403, "Réservé aux administrateurs")
    }

    private fun invite(c: Call, u: User): Any {
        val b = json(c)
        val circle = circle(b.int("id_circle") ?: 0)
        requireAdmin(u, circle)
        val invited = users.find { it.email.equals(b.str("email"), ignoreCase = true) } ?: fail(404, "Aucun compte avec cet e-mail")
        if (circle.members.any { it.userId == invited.id && it.role != 3 }) fail(409, "Déjà membre ou invité")
        circle.members.removeIf { it.userId == invited.id }
        circle.members += MemberRow(newId(), invited.id, 2, now())
        return mapOf("success" to true)
    }

    private fun members(u: User, id: Int): Any {
        val circle = circle(id)
        if (circle.members.none { it.userId == u.id }) fail(403, "Pas membre")
        return circle.members.map { m ->
            mapOf("id" to m.id, "idPerson" to m.userId, "role" to m.role, "pseudo" to (users.find { it.id == m.userId }?.pseudo ?: "?"),
                "avatarUrl" to null, "createdAt" to m.createdAt)
        }
    }

    private fun memberAction(u: User, circleId: Int, key: Int, action: String): Any {
        val circle = circle(circleId)
        requireAdmin(u, circle)
        val byLink = circle.members.find { it.id == key }
        val byUser = circle.members.find { it.userId == key }
        when (action) {
            "accept" -> (byLink?.takeIf { it.role == 4 } ?: fail(404, "Candidat introuvable")).role = 0
            "refuse" -> (byLink?.takeIf { it.role == 4 } ?: fail(404, "Candidat introuvable")).role = 3
            "kick" -> if (byLink == null || byLink.userId == u.id || !circle.members.remove(byLink)) fail(404, "Membre introuvable")
            "promote" -> (byUser?.takeIf { it.role == 0 } ?: fail(404, "Membre introuvable")).role = 1
            "demote" -> (byUser?.takeIf { it.role == 1 && it.userId != u.id } ?: fail(404, "Administrateur introuvable")).role = 0
            else -> fail(404, "Action inconnue")
        }
        return emptyMap<String, Any>()
    }

    // ---------------------------------------------------------------- rides

    private fun participation(id: Int) = participations.find { it.id == id } ?: fail(404, "Participation introuvable")

    private fun postRide(c: Call, u: User, role: String, otherId: Int, selfId: Int): Any {
        val self = participations.find { it.id == selfId && it.userId == u.id }
            ?: return mapOf("success" to false, "errors" to listOf("Participation inconnue"), "message" to "")
        val other = participations.find { it.id == otherId && it.eventId == self.eventId && it.userId != u.id }
            ?: return mapOf("success" to false, "errors" to listOf("Participant inconnu"), "message" to "")
        val (driver, passenger) = if (role == "driver") self to other else other to self
        if (driver.driver != 1 || passenger.driver != 2) return mapOf("success" to false, "errors" to listOf("Rôles incompatibles"), "message" to "")
        if (rides.any { it.driverPart == driver.id && it.passengerPart == passenger.id }) return mapOf("success" to false, "errors" to listOf("Trajet déjà demandé"), "message" to "")
        val nb = json(c).int("nb_places") ?: 1
        if (nb < 1 || nb > (ridePlaces(driver)["remaining"] ?: 0)) return mapOf("success" to false, "errors" to listOf("Plus assez de places"), "message" to "")
        rides += RideRow(newId(), driver.id, passenger.id, nb, json(c).str("comment") ?: "",
            if (role == "driver") 1 else 0, if (role == "driver") 0 else 1)
        return mapOf("success" to true, "errors" to null, "message" to "Trajet enregistré")
    }

    private fun instant(local: String?): String? = local?.let {
        runCatching { LocalDateTime.parse(it).withNano(0).toString().let { s -> if (s.length == 16) "$s:00Z" else "${s}Z" } }.getOrNull()
    }

    private fun participationDto(p: ParticipationRow, ride: RideRow?): Map<String, Any?> {
        val places = ridePlaces(p)
        return mapOf("id" to p.id, "id_event" to p.eventId, "id_person" to p.userId, "organize" to 0, "driver" to p.driver,
            "carries" to null, "nb_places" to p.nb_places, "id_place" to (placeOf(p.address)?.let { this.places.indexOf(it) + 1 } ?: 0),
            "meet_time" to instant(p.meet_time), "return_time" to instant(p.return_time), "isCanceled" to 0, "timestamp" to (p.timestamp ?: ""),
            "decryptedPseudo" to users.find { it.id == p.userId }?.pseudo, "address" to p.address,
            "formattedMeetTime" to p.meet_time, "formattedReturnTime" to p.return_time,
            "driverTotalPlaces" to places["total"], "driverPendingPlaces" to places["pending"], "driverAvailablePlaces" to places["remaining"],
            "passengerTotalPlaces" to p.nb_places, "passengerPendingPlaces" to (ride?.nbPlaces ?: 0), "passengerPlacesNeeded" to p.nb_places,
            "maxPlacesAllowed" to p.nb_places, "driverStatus" to ride?.driverStatus, "passengerStatus" to ride?.passengerStatus, "idRides" to ride?.id)
    }

    private fun rideDetail(u: User, driver: ParticipationRow, passenger: ParticipationRow, ride: RideRow?): Any {
        val e = event(driver.eventId)
        val role = when (u.id) { driver.userId -> "driver"; passenger.userId -> "passenger"; else -> fail(403, "Pas concerné") }
        val places = ridePlaces(driver)
        return mapOf("idRides" to (ride?.id ?: 0), "userRole" to role, "rideRequest" to null,
            "passengerParticipation" to participationDto(passenger, ride), "driverParticipation" to participationDto(driver, ride),
            "driverPseudo" to (users.find { it.id == driver.userId }?.pseudo ?: "?"), "driverPlaceAddress" to driver.address,
            "availablePlaces" to places["remaining"], "pendingRequests" to places["pending"], "maxPlacesAllowed" to driver.nb_places,
            "placesNeeded" to passenger.nb_places,
            "event" to mapOf("id" to e.id, "title" to e.title, "formattedDate" to e.date, "formattedTime" to (e.time ?: ""),
                "address" to (e.address ?: ""), "start_datetime" to instant("${e.date}T${e.time ?: "00:00"}"),
                "end_datetime" to e.dateEnd?.let { instant("${it}T${e.timeEnd ?: "00:00"}") }),
            "driverStatus" to ride?.driverStatus, "passengerStatus" to ride?.passengerStatus)
    }

    private fun rideBetween(u: User, driverId: Int, passengerId: Int): Any {
        val driver = participation(driverId); val passenger = participation(passengerId)
        return rideDetail(u, driver, passenger, rides.find { it.driverPart == driverId && it.passengerPart == passengerId })
    }

    private fun rideById(u: User, id: Int): Any {
        val ride = rides.find { it.id == id } ?: fail(404, "Trajet introuvable")
        return rideDetail(u, participation(ride.driverPart), participation(ride.passengerPart), ride)
    }

    /** The ride between the user and another participation of the same event. */
    private fun rideConsult(u: User, otherId: Int): Any {
        val other = participation(otherId)
        val ride = rides.find { r ->
            (r.driverPart == otherId && participation(r.passengerPart).userId == u.id) ||
                (r.passengerPart == otherId && participation(r.driverPart).userId == u.id)
        } ?: fail(404, "Trajet introuvable")
        val driver = participation(ride.driverPart); val passenger = participation(ride.passengerPart)
        val e = event(other.eventId)
        return mapOf("id" to ride.id, "driver_id" to driver.userId, "event_id" to e.id,
            "driverPseudo" to (users.find { it.id == driver.userId }?.pseudo ?: "?"), "driverPlaceAddress" to (driver.address ?: ""),
            "availablePlaces" to ridePlaces(driver)["remaining"], "driverParticipation" to participationDto(driver, ride),
            "passengerParticipation" to participationDto(passenger, ride), "event" to eventJson(e, u),
            "driverStatus" to ride.driverStatus, "passengerStatus" to ride.passengerStatus)
    }

    private fun respond(c: Call, u: User): Any {
        val b = json(c)
        val self = b.str("idParticipationSelf")?.toIntOrNull(); val other = b.str("idParticipationOther")?.toIntOrNull()
        val ride = rides.find { (it.driverPart == self && it.passengerPart == other) || (it.passengerPart == self && it.driverPart == other) }
            ?: return mapOf("success" to false, "errors" to null, "message" to "Trajet introuvable")
        if (participation(self!!).userId != u.id) return mapOf("success" to false, "errors" to null, "message" to "Pas votre participation")
        val status = when (b.str("status")) { "accepted" -> 1; "rejected" -> 2; else -> return mapOf("success" to false, "errors" to null, "message" to "Statut inconnu") }
        if (ride.driverPart == self) ride.driverStatus = status else ride.passengerStatus = status
        return mapOf("success" to true, "errors" to null, "message" to "Réponse enregistrée")
    }

    private fun listRides(c: Call, u: User): Any {
        val q = c.query
        val from = q["startDate"]?.let(LocalDate::parse); val to = q["endDate"]?.let(LocalDate::parse)
        val mine = rides.mapNotNull { r ->
            val d = participation(r.driverPart); val p = participation(r.passengerPart)
            val role = when (u.id) { d.userId -> "driver"; p.userId -> "passenger"; else -> return@mapNotNull null }
            Triple(r, role, event(d.eventId)) to (d to p)
        }.filter { (t, _) ->
            val date = LocalDate.parse(t.third.date)
            (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to)) &&
                (q["role"].isNullOrEmpty() || q["role"] == t.second) &&
                (q["driverStatus"].isNullOrEmpty() || q["driverStatus"]!!.toInt() == t.first.driverStatus) &&
                (q["passengerStatus"].isNullOrEmpty() || q["passengerStatus"]!!.toInt() == t.first.passengerStatus)
        }.sortedBy { it.first.third.date }
        return page(mine, c).map { (t, parts) ->
            val (r, role, e) = t; val (d, p) = parts
            mapOf("id" to r.id, "title" to e.title, "date" to e.date, "formattedDate" to e.date, "time" to e.time, "address" to (e.address ?: ""),
                "nb_places" to r.nbPlaces, "user_role" to role, "driver_name" to (users.find { it.id == d.userId }?.pseudo ?: "?"),
                "passenger_name" to (users.find { it.id == p.userId }?.pseudo ?: "?"),
                "driver_meet_time" to instant(d.meet_time), "passenger_meet_time" to instant(p.meet_time),
                "driver_return_time" to instant(d.return_time), "passenger_return_time" to instant(p.return_time),
                "driver_status" to r.driverStatus, "passenger_status" to r.passengerStatus,
                "driver_canceled" to false, "passenger_canceled" to false, "comment" to r.comment)
        }
    }

    // ---------------------------------------------------------------- conversations

    /** The name of a conversation's context, and whether the user takes part in it. */
    private fun context(u: User, type: String, id: Int): Pair<String, Boolean> = when (type) {
        "circle" -> circle(id).let { c -> c.name to c.members.any { it.userId == u.id && it.role <= 1 } }
        "event" -> event(id).let { e -> e.title to (e.creatorId == u.id || participations.any { it.eventId == id && it.userId == u.id }) }
        "ride" -> (rides.find { it.id == id } ?: fail(404, "Trajet introuvable")).let { r ->
            val d = participation(r.driverPart); val p = participation(r.passengerPart)
            event(d.eventId).title to (u.id == d.userId || u.id == p.userId)
        }
        else -> fail(404, "Contexte inconnu")
    }

    private fun conversation(u: User, type: String, id: Int): Any {
        val (name, member) = context(u, type, id)
        if (!member) fail(403, "Pas membre de cette conversation")
        return mapOf("currentUserId" to u.id, "recipientId" to null, "contextType" to type, "contextId" to id,
            "contextData" to mapOf("id" to id, "name" to name, "description" to "", "public" to 0, "timestamp" to "", "link" to "/$type/$id"),
            "messages" to messages.filter { it.contextType == type && it.contextId == id }.map { m ->
                mapOf("id" to m.id, "text" to m.text, "authorId" to m.authorId, "authorName" to users.find { it.id == m.authorId }?.pseudo,
                    "timestamp" to m.timestamp, "isRead" to (u.id in m.readBy), "imageUrl" to null)
            }, "tempId" to UUID.randomUUID().toString())
    }

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun sendMessage(c: Call, u: User, type: String, id: Int): Any {
        if (!context(u, type, id).second) fail(403, "Pas membre de cette conversation")
        var text: String; var image: String? = null
        if (c.contentType.startsWith("multipart/form-data")) {
            val parts = multipart(c)
            text = parts["text"]?.let { String(it.second) }?.trim() ?: ""
            parts["image"]?.let { (name, bytes) -> image = "${UUID.randomUUID()}-${name.substringAfterLast('/')}"; uploads[image!!] = bytes }
        } else {
            text = decodeForm(String(c.body))["text"]?.trim() ?: ""
        }
        if (text.isEmpty() && image == null) fail(422, "Message vide")
        val html = "<p>${escape(text)}</p>" + (image?.let { "<img src=\"/uploads/$it\">" } ?: "")
        val m = MessageRow(newId(), type, id, u.id, html, now(), mutableSetOf(u.id))
        messages += m
        val imageUrl = image?.let { "/uploads/$it" }
        return if (image != null) mapOf("id" to m.id, "text" to m.text, "imageUrl" to imageUrl, "authorId" to u.id, "authorName" to u.pseudo,
            "timestamp" to m.timestamp, "formattedTimestamp" to m.timestamp, "isFromCurrentUser" to true, "isRead" to true)
        else mapOf("success" to true, "messageId" to m.id, "imageUrl" to imageUrl)
    }

    /** Parts of a multipart/form-data body: name to (file name or "", bytes). */
    private fun multipart(c: Call): Map<String, Pair<String, ByteArray>> {
        val boundary = ("--" + c.contentType.substringAfter("boundary=").trim('"')).toByteArray(Charsets.ISO_8859_1)
        val body = String(c.body, Charsets.ISO_8859_1)
        val marker = String(boundary, Charsets.ISO_8859_1)
        return body.split(marker).drop(1).filter { !it.startsWith("--") }.associate { raw ->
            val part = raw.removePrefix("\r\n")
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            name to (file to content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun deleteMessage(u: User, type: String, id: Int, messageId: Int): Any {
        val m = messages.find { it.id == messageId && it.contextType == type && it.contextId == id } ?: fail(404, "Message introuvable")
        if (m.authorId != u.id) fail(403, "Seul l'auteur peut supprimer son message")
        messages.remove(m)
        return mapOf("success" to true, "contextType" to type, "contextId" to id)
    }

    private fun toggleRead(u: User, messageId: Int): Any {
        val m = messages.find { it.id == messageId } ?: fail(404, "Message introuvable")
        if (!context(u, m.contextType, m.contextId).second) fail(403, "Pas membre de cette conversation")
        if (!m.readBy.remove(u.id)) m.readBy += u.id
        return mapOf("success" to true, "newStatus" to if (u.id in m.readBy) 1 else 0)
    }

    private fun unread(u: User, type: String, id: Int) = messages.count { it.contextType == type && it.contextId == id && u.id !in it.readBy }

    private fun unreadCounts(c: Call, u: User): Any {
        val type = c.query["contextType"] ?: fail(400, "contextType manquant")
        val ids = c.query["contextId"]?.toIntOrNull()?.let { listOf(it) }
            ?: messages.filter { it.contextType == type }.map { it.contextId }.distinct()
        return ids.map { mapOf("contextType" to type, "contextId" to it, "unreadCount" to unread(u, type, it)) }
    }

    private fun userConversations(u: User): Any {
        val contexts = (circles.filter { c -> c.members.any { it.userId == u.id && it.role <= 1 } }.map { "circle" to it.id } +
            messages.map { it.contextType to it.contextId }).distinct()
            .filter { (type, id) -> runCatching { context(u, type, id).second }.getOrDefault(false) }
        val items = contexts.map { (type, id) ->
            val last = messages.filter { it.contextType == type && it.contextId == id }.maxByOrNull { it.timestamp }
            val count = unread(u, type, id)
            type to mapOf("id" to id, "title" to context(u, type, id).first, "unread_count" to count, "hasUnread" to (count > 0),
                "updated_at" to (last?.timestamp ?: ""), "formattedLastMessage" to (last?.text?.replace(Regex("<[^>]*>"), "") ?: ""), "type" to type)
        }
        return mapOf("conversations" to items.groupBy({ it.first }, { it.second }), "displayConversations" to items.isNotEmpty())
    }

    companion object {
        /** A plain grey square, served for every image that the data names. */
        val placeholderPng: ByteArray = File("stubs/placeholder.png").readBytes()

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 8080
            val server = StandInServer(File(args.getOrNull(1) ?: "stubs/seed.json"), port).start()
            println("Stand-in server on ${server.origin}")
        }
    }
}
