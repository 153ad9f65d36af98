package ch.sysavik.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RidesTest : AppTest() {

    private fun openRides() = menu(R.string.rides)

    @Test
    fun proposesARideToAPassengerFromTheSearchMap() {
        val register = OkHttpClient().newCall(Request.Builder().url(StandIn.server.origin + "/api/register").post(
            """{"email":"frank@example.org","pseudo":"frank","password":"Frank-2024","confirmPassword":"Frank-2024","language":"fr"}"""
                .toRequestBody("application/json".toMediaType())).build()).execute()
        assertEquals(200, register.code)
        post(tokenOf("frank@example.org", "Frank-2024"), "/api/participate/1",
            """{"driver":2,"nb_places":1,"address":"Place de la Palud, Lausanne","meet_time":"2030-08-12T18:00"}""")
        launch("anna@example.org", "Anna-2024")
        openEvent("Nuit des étoiles")
        tap(s(R.string.carpooling))
        waitText("bruno")
        until { compose.onNode(eventList).performScrollToIndex(2) }
        waitText("frank")
        compose.onAllNodes(hasText(s(R.string.propose2Passenger)) and hasClickAction()).onLast().performClick()
        waitText(s(R.string.offer_ride_to, "frank"))
        field(s(R.string.comment)).performTextInput("Départ à l'heure")
        tap(s(R.string.confirm))
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == s(R.string.ride_post_success) }
        // Back on the map, frank's card leads to the new ride.
        waitText("bruno")
        until { compose.onNode(eventList).performScrollToIndex(2) }
        compose.waitUntil(10_000) {
            compose.onAllNodes((hasText(s(R.string.consult)) or hasText(s(R.string.propose2Passenger))) and hasClickAction())
                .fetchSemanticsNodes().lastOrNull()?.config?.get(SemanticsProperties.Text)?.joinToString() == s(R.string.consult)
        }
    }

    @Test
    fun answersARideFromTheRidesListAndFlipsTheAnswer() {
        val anna = tokenOf("anna@example.org", "Anna-2024")
        post(anna, "/api/ridetransaction/driver/3/1",
            """{"id_driver":"1","id_passenger":"3","nb_places":1,"comment":"Je passe par Nyon","role":"driver"}""")
        val ride = com.google.gson.JsonParser.parseString(get(anna, "/api/rides/list")).asJsonArray.map { it.asJsonObject }
            .first { it["passenger_name"].asString == "david" }["id"].asInt
        post(anna, "/api/conversation/ride/$ride/message", "text=Je serai en avance")
        launch("david@example.org", "David-2024")
        openRides()
        waitText("Je passe par Nyon")
        compose.onNodeWithText("Je passe par Nyon", substring = true).performClick()
        waitText(s(R.string.your_decision))
        eventually { hasBadge(1) }
        button(s(R.string.accept)).performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == s(R.string.rideUpdated) }
        waitText(s(R.string.your_decision) + ": " + s(R.string.accepted))
        button(s(R.string.refuse)).performClick()
        waitText(s(R.string.your_decision) + ": " + s(R.string.rejected))
        assertEquals(0, compose.onAllNodes(hasText(s(R.string.accept)) and hasText(s(R.string.refuse))).fetchSemanticsNodes().size)
    }

    @Test
    fun filtersTheRidesByRole() {
        post(tokenOf("anna@example.org", "Anna-2024"), "/api/ridetransaction/driver/2/1",
            """{"id_driver":"1","id_passenger":"2","nb_places":1,"comment":"Via Lausanne","role":"driver"}""")
        launch("bruno@example.org", "Bruno-2024")
        openRides()
        waitText("Via Lausanne")
        compose.onAllNodesWithText(s(R.string.filters))[0].performClick()
        compose.onNodeWithText(s(R.string.selectRole)).performClick()
        compose.onNodeWithText(s(R.string.role_driver)).performClick()
        compose.onNodeWithText(s(R.string.apply_filters)).performClick()
        waitText(s(R.string.no_rides_found))
        assertTrue(compose.onAllNodesWithText("Via Lausanne", substring = true).fetchSemanticsNodes().isEmpty())
    }
}
