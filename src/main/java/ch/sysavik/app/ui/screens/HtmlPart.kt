/*
 * Models a piece of HTML as either text or an image URL.
 */
package ch.sysavik.app.ui.screens

sealed class HtmlPart {
    data class TextPart(val text: String) : HtmlPart()
    data class ImagePart(val url: String) : HtmlPart()
}
