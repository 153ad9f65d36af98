/*
 * Tests ride offers and answers. It covers proposing a ride from an event's carpooling map,
 * answering from the rides list and flipping that answer, blocking answers once the meet time has
 * passed, paging the rides list, and filtering it by role. Most tests build their data through the
 * API first: they register fresh users, add participations with participate and post ride
 * transactions with the driver's token, then launch as the passenger. The text returned by httpLog
 * is searched for the requests the app made while its block ran.
 */
package ch.sysavik.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // A new user joins event 1 with the driver value 2, the value these tests give passengers,
        // and with a meet place and time. The map therefore holds a passenger without an offer
        // yet.
        participate(register("frank"), 1,
            """{"driver":2,"nb_places":1,"address":"Place de la Palud, Lausanne","meet_time":"2030-08-12T18:00"}""")
        launch("anna@example.org", "Anna-2024")
        openEvent("Nuit des étoiles")
        tap(s(R.string.carpooling))
        waitText("bruno")
        until { compose.onNode(eventList).performScrollToIndex(2) }
        waitText("frank")
        // The last clickable propose button is taken; after scrolling it is expected to be the
        // card of the passenger added for this test.
        compose.onAllNodes(hasText(s(R.string.propose2Passenger)) and hasClickAction()).onLast().performClick()
        waitText(s(R.string.offer_ride_to, "frank"))
        // The places field can be emptied to type another number.
        field(s(R.string.places_offered)).performTextClearance()
        field(s(R.string.places_offered)).performTextInput("1")
        field(s(R.string.comment)).performTextInput("Départ à l'heure")
        tap(s(R.string.confirm))
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == s(R.string.ride_post_success) }
        // Back on the map, frank's card leads to the new ride.
        waitText("bruno")
        until { compose.onNode(eventList).performScrollToIndex(2) }
        // The wait holds until the last clickable action on the map reads consult instead of
        // propose, that is until the new ride is tied to that passenger's card.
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
        // The ride's id is read from the driver's rides list by picking the entry whose passenger
        // is the user who will answer.
        val ride = com.google.gson.JsonParser.parseString(get(anna, "/api/rides/list")).asJsonArray.map { it.asJsonObject }
            .first { it["passenger_name"].asString == "david" }["id"].asInt
        // A message on the ride's conversation gives the passenger one unread message, which the
        // badge checks later.
        post(anna, "/api/conversation/ride/$ride/message", "text=Je serai en avance")
        val log = httpLog {
            launch("david@example.org", "David-2024")
            openRides()
            waitText("Je passe par Nyon")
        }
        // The log must hold the list request but not the ride comment's text.
        assertTrue(log.contains("/api/rides/list"))
        assertFalse(log.contains("Je passe par Nyon"))
        compose.onNodeWithText("Je passe par Nyon", substring = true).performClick()
        waitText(s(R.string.your_decision))
        eventually { hasBadge(1) }
        button(s(R.string.accept)).performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == s(R.string.rideUpdated) }
        // The decision line joins the label, ": " and the current answer, so each flip can be read
        // from it.
        waitText(s(R.string.your_decision) + ": " + s(R.string.accepted))
        button(s(R.string.refuse)).performClick()
        waitText(s(R.string.your_decision) + ": " + s(R.string.rejected))
        // No node may carry both the accept and refuse texts.
        assertEquals(0, compose.onAllNodes(hasText(s(R.string.accept)) and hasText(s(R.string.refuse))).fetchSemanticsNodes().size)
    }

    @Test
    fun refusesAnAnswerOnceTheMeetTimeHasPassed() {
        val driver = register("mia")
        // participate returns the participation's id. The driver's and passenger's ids are then
        // used in the transaction path and body.
        val self = participate(driver, 8, """{"driver":1,"nb_places":2,"address":"Place de la Palud, Lausanne"}""")
        // The passenger's meet time is in early 2024, already past, so the ride screen must block
        // an answer.
        val other = participate(register("noe"), 8, """{"driver":2,"nb_places":1,"meet_time":"2024-01-10T08:00"}""")
        post(driver, "/api/ridetransaction/driver/$other/$self",
            """{"id_driver":"$self","id_passenger":"$other","nb_places":1,"comment":"Départ à l'aube","role":"driver"}""")
        launch("noe@example.org", "Noe-2024")
        openRides()
        waitText("Départ à l'aube")
        compose.onNodeWithText("Départ à l'aube", substring = true).performClick()
        waitText(s(R.string.ride_past_cannot_respond))
        // The screen shows the past-ride notice and keeps the accept button disabled, rather than
        // only failing on the server.
        button(s(R.string.accept)).assertIsNotEnabled()
    }

    @Test
    fun loadsTheNextPageOfRides() {
        val driver = register("olga")
        val passenger = register("paul")
        // Eleven rides, one an event, in the order of the events' dates: one more than a page.
        for (event in listOf(3, 2, 6, 7, 9, 10, 11, 12, 13, 14, 15)) {
            val self = participate(driver, event, """{"driver":1,"nb_places":1,"address":"Place de la Palud, Lausanne"}""")
            val other = participate(passenger, event, """{"driver":2,"nb_places":1}""")
            post(driver, "/api/ridetransaction/driver/$other/$self",
                """{"id_driver":"$self","id_passenger":"$other","nb_places":1,"comment":"Trajet $event","role":"driver"}""")
        }
        val log = httpLog {
            launch("paul@example.org", "Paul-2024")
            openRides()
            waitText("Trajet 3")
            // Each scroll moves further down the list and may start the next page's load, so it is
            // retried until the ride is found.
            until { compose.onNode(eventList).performScrollToNode(hasText("Trajet 14", substring = true)) }
            until { compose.onNode(eventList).performScrollToNode(hasText("Trajet 15", substring = true)) }
        }
        // The next page starts after the first page's ten rides; the first page is not asked again.
        val requests = log.lines().filter { it.contains("--> GET") && it.contains("/api/rides/list") }
        // Only the first two list requests are compared. The offsets 0 and 10 show a page of ten,
        // with the second page asked for right after the first.
        assertEquals(listOf("offset=0", "offset=10"), requests.take(2).map { Regex("offset=\\d+").find(it)?.value })
    }

    @Test
    fun filtersTheRidesByRole() {
        // The posted ride names user 2 as passenger. Filtering on the driver role therefore leaves
        // that user with no rides.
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
