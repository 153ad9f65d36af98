/*
 * Checks the rules the screens rely on: HTML display and splitting, resolving the first image,
 * time and date formatting by locale and time zone, and password scoring. Most tests call the
 * functions directly. Only the HTML display test sets Compose content, and the date test borrows
 * the rule's activity as a Context. Tests that change the default Locale or TimeZone restore it in
 * finally, because those defaults are process-wide and would leak into later tests.
 */
package ch.sysavik.app

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import ch.sysavik.app.network.apiOrigin
import ch.sysavik.app.ui.screens.HtmlPart
import ch.sysavik.app.ui.screens.evaluatePasswordStrength
import ch.sysavik.app.ui.screens.parseHtmlToParts
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.BlablaDateUtils
import ch.sysavik.app.utils.HtmlTextWithImages
import ch.sysavik.app.utils.extractFirstImage
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules that the screens rest on: message HTML, thumbnails, times, password strength.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * The rule starts a bare ComponentActivity. It hosts the HTML composable and serves as the
     * Context for DateUtils.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showsTheCurrentHtml() {
        var html by mutableStateOf("<p>avant</p>")
        // html is Compose state, so changing it after setContent must recompose HtmlTextWithImages
        // with the new markup and not keep the first one.
        compose.setContent { HtmlTextWithImages(html) }
        html = "<p>après</p>"
        compose.waitForIdle()
        // Searches the view tree depth first for the first TextView, because the HTML is read back
        // from an Android view rather than a Compose text node.
        fun find(v: View): TextView? = v as? TextView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The text is trimmed because the rendered paragraph may carry surrounding line breaks.
        assertEquals("après", find(compose.activity.window.decorView)?.text.toString().trim())
    }

    @Test
    fun splitsAMessageIntoTextAndImages() {
        // Text keeps its entities undecoded, so "&amp;" stays. An img with an empty src gives no
        // image part.
        assertEquals(
            listOf(HtmlPart.TextPart("Salut &amp; bonjour"), HtmlPart.ImagePart("/uploads/a.png"), HtmlPart.TextPart("fin")),
            parseHtmlToParts("<p>Salut &amp; bonjour<img src=\"/uploads/a.png\"></p><p>fin<img src=\"\"></p>")
        )
    }

    @Test
    fun resolvesTheFirstImageOfADescription() {
        val origin = apiOrigin("https://app.example")
        // A path starting with a slash is prefixed with the origin from apiOrigin. Only the first
        // image counts, and attributes before src are skipped.
        assertEquals("$origin/up/a.jpg", extractFirstImage("<p>x<img class=\"c\" src=\"/up/a.jpg\"><img src=\"b.jpg\"></p>"))
        // A bare file name in single quotes is resolved against the same origin.
        assertEquals("$origin/b.jpg", extractFirstImage("<img src='b.jpg'>"))
        // An absolute http URL passes unchanged, and markup with no image gives null.
        assertEquals("http://cdn/c.jpg", extractFirstImage("<img src=\"http://cdn/c.jpg\">"))
        assertNull(extractFirstImage("<p>no image</p>"))
    }

    @Test
    fun formatsTimesByLanguageAndKeepsWhatItCannotRead() {
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.FRENCH)
            val model = LanguageViewModel()
            // In French the seconds are dropped. Text that is not read as a time, such as "9h30",
            // comes back as given, and null gives an empty string.
            assertEquals("18:30", model.formatTime("18:30:00"))
            assertEquals("9h30", model.formatTime("9h30"))
            assertEquals("", model.formatTime(null))
            assertEquals("pas une date", BlablaDateUtils.formatDateTimeCompat("pas une date"))
            // Unreadable text is kept as it is, while a blank string formats to empty.
            assertEquals("", BlablaDateUtils.formatDateTimeCompat(" "))
            Locale.setDefault(Locale.ENGLISH)
            // In English the same time uses a 12-hour clock with AM or PM.
            assertEquals("6:30 PM", LanguageViewModel().formatTime("18:30"))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun showsDatesAndUtcTimesInTheDevicesZone() {
        val before = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            val model = LanguageViewModel()
            val date = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(model.selectedLanguage.value)
            // The date is expected in the medium localized style of the model's selected language.
            assertEquals(date.format(LocalDate.of(2024, 5, 3)), model.formatDate("2024-05-03"))
            val context = compose.activity
            val utc = Instant.parse("2024-07-07T14:00:00Z").toEpochMilli()
            // DateUtils formats in the default zone, here New York, so 14:00 UTC must come out
            // shifted into that zone by parseAndFormatDateTime as well.
            assertEquals(DateUtils.formatDateTime(context, utc, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME),
                BlablaDateUtils.parseAndFormatDateTime("2024-07-07T14:00:00Z", context))
        } finally {
            TimeZone.setDefault(before)
        }
    }

    @Test
    fun scoresThePasswordStrength() {
        // The scores fit one point for a length of eight and one for each character class present.
        // That gives 2 for lowercase only, 4 with upper case and a digit, and 5 with a symbol too.
        assertEquals(0, evaluatePasswordStrength(""))
        assertEquals(4, evaluatePasswordStrength("Abcdefg1"))
        assertEquals(5, evaluatePasswordStrength("Abcdefg1!"))
        assertEquals(2, evaluatePasswordStrength("abcdefgh"))
    }
}
