package ch.sysavik.app

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.network.API_PATH
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.ui.viewmodel.EventDetailViewModel
import ch.sysavik.app.ui.viewmodel.GalaxyViewModel
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Loads that overlap or fail, as quick taps start them: the stand-in's answers are held back or
 * refused at will, and only the answer to the latest load counts.
 */
@RunWith(RobolectricTestRunner::class)
class OverlappingLoadsTest : AppTest() {

    /** A request whose URL holds a key waits for its latch; one that holds a refused key fails once. */
    private val held = ConcurrentHashMap<String, CountDownLatch>()
    private val refused = ConcurrentHashMap.newKeySet<String>()
    private val token by lazy { tokenOf("anna@example.org", "Anna-2024") }
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api: ApiService by lazy {
        Retrofit.Builder().baseUrl(StandIn.server.origin + API_PATH).addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val url = chain.request().url.toString()
                held.filterKeys { url.contains(it) }.values.forEach { it.await() }
                if (refused.removeIf { url.contains(it) }) throw IOException("refused")
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }.build())
            .build().create(ApiService::class.java)
    }

    /** Runs the main thread's work until the condition holds. */
    private fun settle(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met")
    }

    /** Lets an answer that was held back arrive. */
    private fun release(key: String) {
        held.remove(key)!!.countDown()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    @Test
    fun aCirclePageShowsTheEventsOfTheLatestFilters() {
        val model = GalaxyViewModel(api, context, 1)
        fun titles() = (model.uiState.value as? UIState.Success)?.data?.events?.map { it.title }
        settle { titles() != null }
        held["keyword=Nuit"] = CountDownLatch(1)
        model.updateFilters(model.filters.value.copy(keyword = "Nuit"))
        model.updateFilters(model.filters.value.copy(keyword = "Mars"))
        settle { titles() == listOf("Conférence sur Mars") && !model.isLoading.value }
        release("keyword=Nuit")
        assertEquals(listOf("Conférence sur Mars"), titles())
    }

    @Test
    fun anEventShowsItsOwnDetailAndWeather() {
        val model = EventDetailViewModel(api, context)
        fun weather() = model.weatherList.value.map { it.condition }
        model.loadEventDetail(1)
        settle { model.eventDetail.value?.id == "1" && !model.isLoading.value }
        model.loadEventDetail(2)
        settle { model.eventDetail.value?.id == "2" && !model.isLoading.value }
        // Back on event 1, its cached detail shows with its own weather while it loads again.
        held["/api/event/1?"] = CountDownLatch(1)
        model.loadEventDetail(1)
        assertEquals(listOf("Ciel clair"), weather())
        // Event 2 is opened again before event 1 answers: event 2 stays shown.
        model.loadEventDetail(2)
        settle { model.eventDetail.value?.id == "2" && !model.isLoading.value }
        release("/api/event/1?")
        assertEquals("2", model.eventDetail.value?.id)
        assertEquals(listOf("Ensoleillé"), weather())
    }

    @Test
    fun anEventThatFailedToLoadLoadsWhenAskedAgain() {
        val model = EventDetailViewModel(api, context)
        refused += "/api/event/3?"
        model.loadEventDetailIfNecessary("3")
        settle { model.errorMessage.value != null && !model.isLoading.value }
        model.loadEventDetailIfNecessary("3")
        settle { model.eventDetail.value?.title == "Visit of Chillon castle" }
    }
}
