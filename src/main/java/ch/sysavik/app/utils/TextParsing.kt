/*
 * Turns HTML from the backend into something Android can display. One function finds the first
 * image source and makes it absolute against the API origin. The other renders the HTML, images
 * included, in a TextView hosted in Compose.
 */
package ch.sysavik.app.utils

import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import ch.sysavik.app.data.model.HtmlImageGetter
import ch.sysavik.app.network.apiOrigin

fun extractFirstImage(html: String): String? {
    // Captures the src value of the first img tag, quoted with either single or double quotes and
    // placed after any other attributes.
    val regex = """<img\s+[^>]*src=["']([^"']+)["']""".toRegex()
    val rawUrl = regex.find(html)?.groupValues?.get(1)

    return rawUrl?.let {
        // Absolute http or https URLs pass through unchanged. "/a.png" is appended to the origin
        // after its trailing slash is trimmed, and "a.png" gets a slash inserted first. If no tag
        // matches, the result is null.
        when {
            it.startsWith("http://") || it.startsWith("https://") -> it
            it.startsWith("/") -> apiOrigin("https://app.example").trimEnd('/') + it
            else -> apiOrigin("https://app.example").trimEnd('/') + "/" + it
        }
    }.also {
        Log.d("Image", "Final image URL: $it")
    }
}

@Composable
fun HtmlTextWithImages(html: String, modifier: Modifier = Modifier) {
    Log.d("HtmlTextWithImages","html: "+html)
    AndroidView(
        factory = { context ->
            TextView(context).apply {
                // LinkMovementMethod lets links in the rendered HTML respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
                setTextColor(Color.Black.toArgb()) // force couleur
                textSize = 16f                     // force taille
                setLineSpacing(0f, 1.3f)           // espacement lignes
            }
        },
        // Runs after the factory and again for each new html, so the view shows the current text.
        update = { view ->
            view.text = HtmlCompat.fromHtml(
                html,
                HtmlCompat.FROM_HTML_MODE_LEGACY,
                HtmlImageGetter(view, view.context),
                null
            )
            Log.d("HtmlTextWithImages","text: "+view.text)
        },
        modifier = modifier
            .fillMaxWidth()
    )
}
