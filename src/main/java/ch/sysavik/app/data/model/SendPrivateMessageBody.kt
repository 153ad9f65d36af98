/*
 * Request body that carries the text of one private message.
 */
package ch.sysavik.app.data.model

data class SendPrivateMessageBody(val text: String)
