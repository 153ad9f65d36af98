/*
 * Renders a chat conversation for one context, identified by a type string and an id, and lets the
 * user send text with an optional picked image. ConversationScreen collects state from three view
 * models and loads the conversation and unread count when the context changes. It then shows a
 * spinner, an error, or a bottom-anchored message list, followed by the input row.
 * ConversationInput keeps the draft text and image locally and hands them to a callback that
 * forwards to the view model's sendMessage. Message bodies are HTML: MessageItem renders the whole
 * body in one block, while MessageItemWithZoom splits it with parseHtmlToParts so each image can
 * open in a full-screen pinch-zoom dialog.
 */
package ch.sysavik.app.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.Message
import ch.sysavik.app.network.apiOrigin
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.ConversationViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel
import ch.sysavik.app.utils.HtmlTextWithImages
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Node

/**
 * Each collectAsState below recomposes the screen when its flow emits. contextType and contextId
 * both select the conversation to load and form the key into the shared unread-count map.
 */
@Suppress("DEPRECATION", "ktlint:standard:no-wildcard-imports")
@Composable
fun ConversationScreen(
    contextType: String,
    contextId: Int,
    conversationViewModel: ConversationViewModel = viewModel(),
    sharedMessagesViewModel: SharedMessagesViewModel = viewModel(),
    languageViewModel: LanguageViewModel = viewModel(),
    navController: NavHostController
) {
    val messages by conversationViewModel.messages.collectAsState()
    val isLoading by conversationViewModel.isLoading.collectAsState()
    val errorMsg by conversationViewModel.errorMsg.collectAsState()
    val messageText by conversationViewModel.messageText.collectAsState()
    val selectedLanguage by languageViewModel.selectedLanguage.collectAsState()
    val unreadMessagesCount by sharedMessagesViewModel.unreadMessagesCount.collectAsState()
    // The unread map is keyed by "type:id", so for contextType "x" and contextId 7 the lookup key
    // is "x:7". A missing entry counts as 0, which hides the unread line at the bottom.
    val unreadCount = unreadMessagesCount["$contextType:$contextId"] ?: 0
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current

    // InfoMessage-Handling:
    val infoMsg = conversationViewModel.infoMsg.collectAsState().value
    // While infoMsg is null this block leaves composition, so its remembered text and effect are
    // discarded and a later non-null message starts fresh.
    if (infoMsg != null) {
        // MessageId → String (via remember)
        val translated = remember(infoMsg) {
            // infoMsg is first tried as a string resource name. getIdentifier returns 0 when no
            // such resource exists, and then the raw text itself is shown, so both resource names
            // and plain sentences work. The lookup is remembered per infoMsg, so it runs only when
            // the message changes.
            val resId = context.resources.getIdentifier(infoMsg, "string", context.packageName)
            if (resId != 0) context.getString(resId) else infoMsg
        }
        // Toast nur einmal pro neue Nachricht
        LaunchedEffect(translated) {
            // The effect reruns only when the translated text changes or the block re-enters
            // composition, so recompositions for other reasons do not show the toast again.
            Toast.makeText(context, translated, Toast.LENGTH_SHORT).show()
        }

    }

    // 1) Konversation einmal beim Eintritt laden
    LaunchedEffect(contextType, contextId) {
        // Keyed on both context values, the load and the unread-count fetch run on first
        // composition and again whenever the screen is composed with a different context, not on
        // every recomposition.
        conversationViewModel.loadConversation(contextType, contextId)
        sharedMessagesViewModel.fetchUnreadMessagesCount(
            context = contextType,
            contextId = contextId
        )
    }

    // 2) Bei neuen Nachrichten automatisch ans Ende scrollen
    LaunchedEffect(messages.size) {
        // Keyed on the message count, so any change in size triggers it, while changes that keep
        // the size do not. In the reversed layout item 0 is the last element of messages, drawn at
        // the bottom, so scrolling to 0 brings that message into view.
        if (messages.isNotEmpty()) {
            coroutineScope.launch { listState.animateScrollToItem(0) }
        }
    }

    // UI
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
            .imePadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first, so the column below is layered above the background inside the Box.
        Image(
            painter = painterResource(id = R.drawable.circlesbackground),
            contentDescription = stringResource(R.string.backgroundImage),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The outer Box applies status bar padding and this column applies navigation bar padding,
        // so the top bar and input row stay clear of system bars. imePadding lifts the input above
        // the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding())
                .imePadding(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            TopBarWithMenu(
                title = stringResource(R.string.conversation),
                selectedLanguage = selectedLanguage,
                navController = navController
            )
            // weight(1f) gives the message area all height left after the top bar, divider, input
            // row and unread line, which keeps the input at the bottom.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Loading takes precedence, so while isLoading is true neither an error nor old
                // messages are shown.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator() }
                } else if (errorMsg != null) {
                    // errorMsg is non-null in this branch, but as a delegated property it cannot
                    // be smart-cast, so the elvis is needed only to satisfy the compiler.
                    Text(
                        text = stringResource(R.string.error_generic, errorMsg ?: ""),
                        modifier = Modifier.padding(16.dp),
                        color = Color.Red
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 8.dp),
                        state = listState,
                        reverseLayout = true
                    ) {
                        // reverseLayout draws item 0 at the bottom, so the data is reversed first.
                        // For example, [a, b, c] becomes [c, b, a], and the screen then reads a,
                        // b, c from top to bottom. Message ids act as item keys and must be unique
                        // in the list, because LazyColumn rejects duplicate keys.
                        // ConversationItemContent receives the whole reversed list, and its result
                        // is invoked with the item scope and index.
                        val reversedMessages = messages.reversed()

                        // Keyed by message id, so a new message does not reuse another's slot.
                        items(reversedMessages.size, key = { reversedMessages[it].id }) { index ->
                            ConversationItemContent(reversedMessages, conversationViewModel, sharedMessagesViewModel, contextType, contextId)(this, index)
                        }
                    }
                }
            }
            Divider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The callback is remembered, so it keeps one identity while the view model,
                // context type, id and Android context stay the same. sendMessage receives the
                // Android context along with the draft.
                val onMessageSent: (String, Uri?) -> Unit = remember(conversationViewModel, contextType, contextId, context) {
                    { text, imageUri ->
                        conversationViewModel.sendMessage(contextType, contextId, context, text, imageUri)
                    }
                }
                // The input owns the draft state, and the screen learns of it only through
                // onMessageSent.
                ConversationInput(
                    contextType = contextType,
                    contextId = contextId,
                    conversationViewModel = conversationViewModel,
                    sharedMessagesViewModel = sharedMessagesViewModel,
                    onMessageSent = onMessageSent
                )
            }
            // The unread line is shown below the input row, and only for a positive count.
            if (unreadCount > 0) {
                Text(
                    text = stringResource(R.string.unread_messages_count, unreadCount),
                    color = Color.Red,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(start = 16.dp, bottom = 4.dp)
                )
            }
        }
    }
}

/**
 * Draft text and the picked image live in remembered local state, not in the view model, and both
 * are cleared after each send.
 */
@Composable
fun ConversationInput(
    contextType: String,
    contextId: Int,
    conversationViewModel: ConversationViewModel,
    sharedMessagesViewModel: SharedMessagesViewModel,
    onMessageSent: (String, Uri?) -> Unit
) {
    var text by remember { mutableStateOf("") }
    var imageUri by remember { mutableStateOf<Uri?>(null) }

    // GetContent returns null when the user cancels, so cancelling the picker also removes a
    // previously chosen image from the draft.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        imageUri = uri
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The preview appears only while an image is chosen and loads the content URI
        // asynchronously.
        imageUri?.let { uri ->
            Image(
                painter = rememberAsyncImagePainter(uri),
                contentDescription = stringResource(R.string.selectedImage),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { imagePickerLauncher.launch("image/*") }) {
                Icon(
                    imageVector = Icons.Default.Image,
                    contentDescription = stringResource(R.string.galleryImageSelector)
                )
            }
            BlablaOutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = stringResource(R.string.writeMessage),
                modifier = Modifier.weight(1f)
            )
            // A send needs non-blank text or an image, so an image with blank or whitespace-only
            // text is still sent, with the text passed unchanged. The draft is cleared only after
            // the callback returns.
            IconButton(onClick = {
                if (text.isNotBlank() || imageUri != null) {
                    onMessageSent(text, imageUri)
                    text = ""
                    imageUri = null
                }
            }) {
                Icon(
                    imageVector = Icons.Default.Send,
                    contentDescription = stringResource(R.string.send)
                )
            }
        }
    }
}

/**
 * Renders one bubble with the whole HTML body in a single HtmlTextWithImages, then the author line
 * outside the card. Actions are callbacks that receive the message id: own messages get delete,
 * and other messages get the read toggle.
 */
@Suppress("DEPRECATION")
@Composable
fun MessageItem(
    message: Message,
    onToggleRead: (Int) -> Unit,
    onDeleteMessage: (Int) -> Unit
) {
    val isFromCurrentUser = message.isFromCurrentUser
    val background = if (isFromCurrentUser) Color(0xFFE1FFC7) else Color.White
    // The same arrangement aligns the bubble, its timestamp row and the author line, so all three
    // sit right for own messages and left otherwise.
    val alignment = if (isFromCurrentUser) Arrangement.End else Arrangement.Start

    // 1) Nachricht & Bild/GIF
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = alignment,
        verticalAlignment = Alignment.Top
    ) {

        // widthIn caps the bubble width, so long messages wrap instead of spanning the screen.
        Card(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .padding(horizontal = 8.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = background
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                HtmlTextWithImages(
                    html = message.text,
                    modifier = Modifier.fillMaxWidth()
                )
                // Zeitstempel & Lesezeichen
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = alignment,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = message.formattedTimestamp,
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                    if (isFromCurrentUser) {
                        Spacer(modifier = Modifier.width(8.dp))
                        IconButton(onClick = { onDeleteMessage(message.id) }) {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = stringResource(R.string.deleteMessage),
                                tint = Color.Red
                            )
                        }
                    } else {
                        Spacer(modifier = Modifier.width(8.dp))

                        IconButton(onClick = { onToggleRead(message.id) }) {
                            // MessageItemReadIcon(message) returns a composable lambda, which is
                            // invoked here as the button's content.
                            MessageItemReadIcon(message)()
                        }
                    }
                }
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = alignment,
        verticalAlignment = Alignment.Top
    ) {
        // A null author name shows as empty text, which still takes its padded height.
        Text(
            text = message.authorName ?: "",
            color = Color.LightGray,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp)
        )
    }
}

/**
 * Only text and images survive: other element tags are walked through and dropped, so formatting
 * such as bold is lost. Parts come out in document order. For example, "<p>Hi <b>you</b><img
 * src=\"/a.png\"></p>" gives TextPart("Hi "), TextPart("you"), ImagePart("/a.png"). Jsoup.parse
 * wraps input in html and body, which is why the walk starts at the body's children.
 */
fun parseHtmlToParts(html: String): List<HtmlPart> {
    val doc = Jsoup.parse(html)
    val parts = mutableListOf<HtmlPart>()
    val body = doc.body()
    body.childNodes().forEach { node -> processNode(parts, node) }
    return parts
}

/**
 * A depth-first recursive walk that appends into the shared list, one call per nesting level.
 * "#comment" nodes and childless elements other than img fall into the else branch and add
 * nothing, and the children of img elements are never walked.
 */
private fun processNode(parts: MutableList<HtmlPart>, node: Node) {
    when (node.nodeName()) {
        "#text" -> {
            // outerHtml() of a text node gives the text HTML-escaped. For example, "a & b" becomes
            // "a &amp; b", which fits HtmlTextWithImages since it takes HTML. Text nodes holding
            // only whitespace are dropped.
            if (node.outerHtml().isNotBlank()) {
                parts.add(HtmlPart.TextPart(node.outerHtml()))
            }
        }
        "img" -> {
            // attr returns an empty string when src is missing, so such images are skipped rather
            // than added with a blank URL.
            val url = node.attr("src")
            if (url.isNotBlank()) parts.add(HtmlPart.ImagePart(url))
        }
        else -> node.childNodes().forEach { processNode(parts, it) }
    }
}

/**
 * Pinch changes the scale and dragging moves the image through graphicsLayer, which transforms
 * drawing only. The layout keeps its fixed 200dp height, so a scaled image can draw past it.
 * pointerInput(Unit) keeps one gesture detector for the composable's lifetime, and it reads and
 * writes the delegated state, so it always sees current values.
 */
@Composable
fun ZoomableImage(imageUri: Uri, modifier: Modifier = Modifier) {
    var scale by remember { mutableStateOf(1f) }
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    val painter = rememberAsyncImagePainter(imageUri)
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp)
            .padding(vertical = 4.dp)
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                translationX = offsetX,
                translationY = offsetY
            )
            .pointerInput(Unit) {
                // Scale is multiplied by each gesture's zoom factor and clamped to 1..5. At 4, a
                // zoom of 1.5 gives 6, stored as 5; at 1.5, a zoom of 0.5 gives 0.75, stored as 1.
                // Pan offsets add up without bounds.
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    offsetX += pan.x
                    offsetY += pan.y
                }
            }
    )
}

/**
 * Shows a full-screen black dialog, and tapping the backdrop or a dismiss request calls onDismiss.
 * The zoom state is remembered inside the dialog content, so it is dropped when the caller stops
 * composing the dialog, and each opening starts unzoomed and centered.
 */
@Composable
fun ZoomableImageDialog(imageUri: Uri, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            var scale by remember { mutableStateOf(1f) }
            var offsetX by remember { mutableStateOf(0f) }
            var offsetY by remember { mutableStateOf(0f) }
            val painter = rememberAsyncImagePainter(imageUri)
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale,
                        translationX = offsetX,
                        translationY = offsetY
                    )
                    .pointerInput(Unit) {
                        // This uses the same 1..5 scale clamp and unbounded pan as ZoomableImage.
                        detectTransformGestures { _, pan, zoom, _ ->
                            scale = (scale * zoom).coerceIn(1f, 5f)
                            offsetX += pan.x
                            offsetY += pan.y
                        }
                    }
            )
        }
    }
}

/**
 * Splits the body into parts, so each image can be tapped to open ZoomableImageDialog, while text
 * parts go through HtmlTextWithImages one by one. The timestamp, actions and author line match
 * MessageItem.
 */
@Composable
fun MessageItemWithZoom(
    message: Message,
    onToggleRead: (Int) -> Unit,
    onDeleteMessage: (Int) -> Unit
) {
    val isFromCurrentUser = message.isFromCurrentUser
    val background = if (isFromCurrentUser) Color(0xFFE1FFC7) else Color.White
    val alignment = if (isFromCurrentUser) Arrangement.End else Arrangement.Start

    // 1) Nachricht & Bild/GIF
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = alignment,
        verticalAlignment = Alignment.Top
    ) {
        Card(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .padding(horizontal = 8.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = background
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The body is parsed on each recomposition of this column, and parts are drawn in
                // the order parseHtmlToParts returns them.
                val parts = parseHtmlToParts(message.text)
                // There is one dialog flag and URI per message. Tapping any of its images replaces
                // the URI, so only one image is zoomed at a time.
                var showDialog by remember { mutableStateOf(false) }
                var zoomableUri by remember { mutableStateOf<Uri?>(null) }
                parts.forEach { part ->
                    when (part) {
                        is HtmlPart.TextPart -> {
                            HtmlTextWithImages(
                                html = part.text,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        is HtmlPart.ImagePart -> {
                            // Relative Bildpfade auf den Server beziehen
                            val url = if (part.url.startsWith("http")) part.url else "${apiOrigin("https://media-host.example")}${part.url}"
                            // A URL starting with "http", which also covers https, is used as is.
                            // Any other URL, such as "/uploads/a.png", is appended to the
                            // apiOrigin result.
                            val painter = rememberAsyncImagePainter(Uri.parse(url))
                            Image(
                                painter = painter,
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(200.dp)
                                    .padding(vertical = 4.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable {
                                        // Both values change together, and the dialog shows only
                                        // when both are set.
                                        zoomableUri = Uri.parse(url)
                                        showDialog = true
                                    },
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
                // Dialog für Zoom
                if (showDialog && zoomableUri != null) {
                    // The !! is reached only after the null check just above. The dismiss lambda
                    // clears both values, so the next tap starts clean.
                    ZoomableImageDialog(zoomableUri!!) {
                        showDialog = false
                        zoomableUri = null
                    }
                }
                // Zeitstempel & Lesezeichen
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = alignment,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = message.formattedTimestamp,
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                    if (isFromCurrentUser) {
                        Spacer(modifier = Modifier.width(8.dp))
                        IconButton(onClick = { onDeleteMessage(message.id) }) {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = stringResource(R.string.deleteMessage),
                                tint = Color.Red
                            )
                        }
                    } else {
                        Spacer(modifier = Modifier.width(8.dp))
                        IconButton(onClick = { onToggleRead(message.id) }) {
                            // ZoomMessageReadIcon(message) returns a composable lambda, which is
                            // invoked here as the button's content.
                            ZoomMessageReadIcon(message)()
                        }
                    }
                }
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = alignment,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = message.authorName ?: "",
            color = Color.LightGray,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp)
        )
    }
}
