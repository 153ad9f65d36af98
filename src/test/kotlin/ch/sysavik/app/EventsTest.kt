/*
 * Exercises the event list with paging, keyword filtering, an event's detail, participating as a
 * driver and the carpooling search map through the UI. It also checks EventDetail's start and end
 * rules with direct calls. Scroll actions are wrapped in until because the list may not yet hold
 * the target node when the scroll is first tried. Titles and names come from the seeded server
 * data.
 */
package ch.sysavik.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import ch.sysavik.app.data.model.EventDetail
import ch.sysavik.app.utils.getEndDateTime
import ch.sysavik.app.utils.getStartDateTime
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest : AppTest() {

    @Test
    fun listsTheEventsAndLoadsTheNextPage() {
        launch("anna@example.org", "Anna-2024")
        waitText("Visit of Chillon castle")
        // Scrolling to index 9 moves to the end of the loaded list so that the next page is asked
        // for; the brunch title is awaited only after that.
        until { compose.onNode(eventList).performScrollToIndex(9) }
        waitText("Brunch du dimanche")
        until { compose.onNode(eventList).performScrollToNode(hasText("Nuit au planétarium")) }
        // The brunch event must appear exactly once, so a loaded page is not appended twice.
        assertEquals(1, compose.onAllNodesWithText("Brunch du dimanche").fetchSemanticsNodes().size)
    }

    @Test
    fun filtersTheEventsByKeyword() {
        launch("anna@example.org", "Anna-2024")
        waitText("Visit of Chillon castle")
        compose.onNodeWithText(s(R.string.filters)).performClick()
        field(s(R.string.keyword)).performTextInput("Gruyères")
        compose.onNodeWithText(s(R.string.applyFilters)).performClick()
        // The unrelated event must disappear before the matching one is checked, so the old list
        // is not mistaken for the filtered result.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Visit of Chillon castle").fetchSemanticsNodes().isEmpty() }
        waitText("Visite de Gruyères")
    }

    @Test
    fun showsAnEventWithItsWeatherAndParticipants() {
        launch("bruno@example.org", "Bruno-2024")
        openEvent("Nuit des étoiles")
        waitText(s(R.string.organizor) + " : anna")
        // The weather condition is matched as a substring because its row holds more text around
        // it.
        until { compose.onNode(eventList).performScrollToNode(hasText("Ciel clair", substring = true)) }
        until { compose.onNode(eventList).performScrollToNode(hasText("david")) }
    }

    @Test
    fun participatesAsADriverWithAnAddressSuggestion() {
        launch("clara@example.org", "Clara-2024")
        openEvent("Conférence sur Mars")
        tap(s(R.string.participate))
        waitText(s(R.string.label_i_am))
        // The departure time starts at the event's start, once the event has loaded.
        until { compose.onNode(eventList).performScrollToNode(hasText("12/03/2031 18:00")) }
        compose.onNode(eventList).performScrollToNode(hasText(s(R.string.label_i_am)))
        button(s(R.string.role_driver)).performClick()
        // The seat count and start address only appear once the driver role is picked.
        field(s(R.string.nb_places)).performTextInput("2")
        field(s(R.string.startAddress)).performTextInput("Palud")
        waitText("Place de la Palud, Lausanne")
        compose.onNodeWithText("Place de la Palud, Lausanne").performClick()
        // The picked address is not offered again.
        assertTrue(runCatching {
            // A timeout in waitUntil throws, and runCatching turns it into a failure. Here that
            // failure is the expected outcome: the address never shows twice within three seconds.
            compose.waitUntil(3_000) { compose.onAllNodesWithText("Place de la Palud, Lausanne").fetchSemanticsNodes().size > 1 }
        }.isFailure)
        button(s(R.string.participate)).performClick()
        // After participating, the carpooling tab is expected, with the new participant listed.
        waitText(s(R.string.carpooling))
        waitText("clara")
    }

    @Test
    fun findsThePassengersOnTheSearchMap() {
        launch("anna@example.org", "Anna-2024")
        openEvent("Nuit des étoiles")
        tap(s(R.string.carpooling))
        waitText("bruno")
        waitText("david")
        // Each passenger card offers either a proposal or a consult action, so counting both
        // labels gives one per passenger card; two passengers are expected at least.
        val offers = compose.onAllNodesWithText(s(R.string.propose2Passenger)).fetchSemanticsNodes().size +
            compose.onAllNodesWithText(s(R.string.consult)).fetchSemanticsNodes().size
        assertTrue(offers >= 2)
    }

    @Test
    fun readsTheStartAndEndOfAnEvent() {
        // Builds an EventDetail where only the start and end date and time vary; every other
        // argument is fixed filler.
        fun detail(date: String, time: String?, dateEnd: String?, timeEnd: String?) = EventDetail(
            "1", "t", "", date, time, dateEnd, timeEnd, null, null, false, false, emptyList(), emptyList(), emptyList(), null, null
        )
        assertEquals(LocalDateTime.of(2030, 8, 12, 21, 0), detail("2030-08-12", "21:00", null, null).getStartDateTime())
        // A missing start time gives midnight of the start date.
        assertEquals(LocalDateTime.of(2030, 8, 12, 0, 0), detail("2030-08-12", null, null, null).getStartDateTime())
        // The end joins the end date and end time, here crossing midnight into the next day.
        assertEquals(LocalDateTime.of(2030, 8, 13, 1, 0), detail("2030-08-12", "21:00", "2030-08-13", "01:00").getEndDateTime())
        // With no end date or end time the end is null; it does not fall back to the start.
        assertNull(detail("2030-08-12", "21:00", null, null).getEndDateTime())
        // An end time with seconds, "01:00:00", is not read and also gives null, so end times must
        // be hours and minutes only.
        assertNull(detail("2030-08-12", "21:00", "2030-08-13", "01:00:00").getEndDateTime())
    }
}
