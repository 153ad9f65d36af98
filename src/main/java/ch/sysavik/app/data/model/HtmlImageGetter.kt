/*
 * Supplies images for HTML shown in a TextView through Html.ImageGetter by returning an empty
 * wrapper drawable at once and filling it when Glide finishes loading. Sources that are not
 * already absolute http or https URLs are first resolved against the API origin. When the image
 * arrives, it is sized to the view's width, capped at 1000 pixels, with its aspect ratio kept. The
 * view's text is then set again so the layout picks up the real size.
 */
package ch.sysavik.app.data.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.widget.TextView
import ch.sysavik.app.network.apiOrigin
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class HtmlImageGetter(
    private val textView: TextView,
    private val context: Context,
) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {

        val urlDrawable = UrlDrawable()

        // A null source becomes an empty string, and the wrapper only gets content if Glide
        // reports a ready resource.
        val absoluteUrl = source?.resolveImageUrl() ?: ""

        Log.d("HtmlImageGetter", "Resolved URL: $absoluteUrl")

        Glide.with(context)
            .asDrawable()
            .load(absoluteUrl)
            .into(object : CustomTarget<Drawable>() {

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {

                    // The width is 0 before layout, so 500 pixels is used in that case.
                    val targetWidth =
                        textView.width.takeIf { it > 0 } ?: 500

                    val ratio =
                        resource.intrinsicWidth.toFloat() /
                                resource.intrinsicHeight

                    // Example: a 1600x800 image in a 1200-pixel-wide view gives ratio 2.0, width
                    // 1000 and height 500.
                    val finalWidth = targetWidth.coerceAtMost(1000)
                    val finalHeight = (finalWidth / ratio).toInt()

                    resource.setBounds(0, 0, finalWidth, finalHeight)

                    // The wrapper gets the same bounds because layout measures the returned
                    // wrapper, while drawing is delegated to the inner drawable.
                    urlDrawable.drawable = resource
                    urlDrawable.setBounds(0, 0, finalWidth, finalHeight)

                    // Assigning the same text again triggers a new layout, so the image span takes
                    // its new size.
                    textView.text = textView.text
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })

        return urlDrawable
    }

    /**
     * Custom Drawable wrapper used because Glide loads asynchronously.
     * We initialize it immediately and replace its internal drawable later.
     */
    private class UrlDrawable : Drawable() {

        /**
         * Null until the image loads, so draw, alpha and color filter calls do nothing before
         * then.
         */
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            drawable?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable?.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = PixelFormat.TRANSPARENT
    }
}


/**
 * Example: "img/a.png" gets a slash inserted after the origin, while "/img/a.png" is appended as
 * is.
 */
private fun String.resolveImageUrl(): String {
    return when {
        startsWith("http://") || startsWith("https://") -> this
        startsWith("/") -> apiOrigin("https://app.example") + this
        else -> apiOrigin("https://app.example") + "/" + this
    }
}
