package ch.sysavik.app

import ch.sysavik.app.network.apiOrigin
import ch.sysavik.app.ui.screens.HtmlPart
import ch.sysavik.app.ui.screens.evaluatePasswordStrength
import ch.sysavik.app.ui.screens.parseHtmlToParts
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.BlablaDateUtils
import ch.sysavik.app.utils.extractFirstImage
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules that the screens rest on: message HTML, thumbnails, times, password strength.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun splitsAMessageIntoTextAndImages() {
        assertEquals(
            listOf(HtmlPart.TextPart("Salut &amp; bonjour"), HtmlPart.ImagePart("/uploads/a.png"), HtmlPart.TextPart("fin")),
            parseHtmlToParts("<p>Salut &amp; bonjour<img src=\"/uploads/a.png\"></p><p>fin<img src=\"\"></p>")
        )
    }

    @Test
    fun resolvesTheFirstImageOfADescription() {
        val origin = apiOrigin("https://app.example")
        assertEquals("$origin/up/a.jpg", extractFirstImage("<p>x<img class=\"c\" src=\"/up/a.jpg\"><img src=\"b.jpg\"></p>"))
        assertEquals("$origin/b.jpg", extractFirstImage("<img src='b.jpg'>"))
        assertEquals("http://cdn/c.jpg", extractFirstImage("<img src=\"http://cdn/c.jpg\">"))
        assertNull(extractFirstImage("<p>no image</p>"))
    }

    @Test
    fun formatsTimesByLanguageAndKeepsWhatItCannotRead() {
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.FRENCH)
            val model = LanguageViewModel()
            assertEquals("18:30", model.formatTime("18:30:00"))
            assertEquals("9h30", model.formatTime("9h30"))
            assertEquals("", model.formatTime(null))
            assertEquals("pas une date", BlablaDateUtils.formatDateTimeCompat("pas une date"))
            assertEquals("", BlablaDateUtils.formatDateTimeCompat(" "))
            Locale.setDefault(Locale.ENGLISH)
            assertEquals("6:30 PM", LanguageViewModel().formatTime("18:30"))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun scoresThePasswordStrength() {
        assertEquals(0, evaluatePasswordStrength(""))
        assertEquals(4, evaluatePasswordStrength("Abcdefg1"))
        assertEquals(5, evaluatePasswordStrength("Abcdefg1!"))
        assertEquals(2, evaluatePasswordStrength("abcdefgh"))
    }
}
