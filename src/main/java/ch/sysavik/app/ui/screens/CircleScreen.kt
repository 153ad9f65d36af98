/*
 * Shows a filterable, paginated list of circles backed by CircleViewModel. CircleScreen collects
 * the view model's flows (UI state, loading flag, circle types, applied filters, language), starts
 * fetches on entry and when the filters change, and renders a loading, error, empty or list state.
 * Scrolling to the last circle asks the view model for the next page. FilterSection edits a local
 * draft of the filters and hands it back through onApplyFilters only when it differs from the
 * applied ones, and CircleScreen then updates the view model and fetches. CircleItem strips HTML
 * from a circle's description, shows a status icon and an optional image, and navigates to the
 * circle's galaxy route on tap.
 */
package ch.sysavik.app.ui.screens

import android.util.Log
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.data.model.Circle
import ch.sysavik.app.data.model.CircleFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.CircleViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.extractFirstImage
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ch.sysavik.app.R

@Composable
fun CircleScreen(
    circleViewModel: CircleViewModel = viewModel(),
    selectedLanguage: String,
    languageViewModel: LanguageViewModel = viewModel(),
    onDismiss: (() -> Unit)? = null,
    navController: NavHostController,
    isPagerEnabled: Boolean,
    pagerState: PagerState,
    scope: CoroutineScope
) {
    // The explicit initial value makes the first composition render the loading branch before the
    // flow has delivered anything.
    val circleState by circleViewModel.uiState.collectAsState(UIState.Loading)
    val isLoading by circleViewModel.isLoading.collectAsState()
    val circleTypes by circleViewModel.circleTypes.collectAsState()
    val currentFilters by circleViewModel.filters.collectAsState()
    val currentLang by languageViewModel.selectedLanguage.collectAsState()


    // The first time we enter this screen, we fetch the circles
    LaunchedEffect(Unit) {
        // This effect and the one keyed on currentFilters both start on first composition, in
        // declaration order. Each one checks the view model's loaded state first, so it skips its
        // fetch whenever the view model reports circles already loaded.
        if (circleViewModel.areCirclesLoadedForFilters(currentFilters) == false) {
            Log.d("CircleScreen", "Chargement des cercles déclenché")
            circleViewModel.fetchCircles(currentFilters)
        } else {
            Log.d("CircleScreen", "Cercles déjà chargés, on skip")
        }
    }

    // LaunchedEffect compares keys by equality, so this restarts only when the filters flow emits
    // a CircleFilters not equal to the previous one. The apply path below also fetches explicitly,
    // so the loaded check here decides whether a second fetch follows a filter change.
    LaunchedEffect(currentFilters) {
        Log.d("CircleVM", "Dans CircleScreen: Chargement des cercles déclenché avec les filtres 1: ${currentFilters.toString()}")
        // Fetch circles only if they are not loaded yet
        if (!circleViewModel.areCirclesLoadedForFilters()) {
            circleViewModel.fetchCircles(currentFilters)
        } else {
            Log.d("CircleScreen", "Cercles déjà chargés, on skip")
        }
    }

    // Remembered across recompositions and shared with the pagination effect at the bottom of the
    // list, which watches its layout info.
    val listState = rememberLazyListState()
    // This scope is tied to this composition and is used only for applying filters, so the filter
    // update and the fetch run one after the other in a single coroutine.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // The Box stacks the background image under the content column. Both pad their top by the
    // status-bar inset, so neither draws beneath the status bar.
    Box(modifier = Modifier.fillMaxSize()) {
        // Affiche l’image de fond
        Image(
            painter = painterResource(id = R.drawable.circlesbackground),
            contentDescription = stringResource(R.string.backgroundImage),
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
            contentScale = ContentScale.Crop
        )
    Column(
    modifier = Modifier
    .fillMaxSize()
    .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
    ) {
        // The top bar is drawn directly here, while the container below is called with showTopBar
        // = false.
        TopBarWithMenu(stringResource(R.string.circles), currentLang, navController)

        // Container that includes header, main content, and footer
        ScreenContainer(
            languageViewModel = languageViewModel,
            navController = navController,
            pagerState = pagerState,
            scope = scope,
            topBarTitle = stringResource(R.string.circles),
            showTopBar = false
        ) {

            // Add filter section above the circle list
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
            ) {
                // The applied filters are passed as the baseline that FilterSection compares its
                // draft against. The callback receives the draft only when the user presses
                // search.
                FilterSection(
                    circleTypes = circleTypes,
                    onApplyFilters = { newFilters ->
                        coroutineScope.launch {
                            // The new filters are passed straight to fetchCircles, so the fetch
                            // doesn't depend on when the filters flow is collected again after
                            // updateFilters.
                            circleViewModel.updateFilters(newFilters)
                            circleViewModel.fetchCircles(newFilters)
                        }
                    },
                    filters = currentFilters,
                    viewModel = circleViewModel
                )
            }


            // circleState is a delegated property, so Kotlin cannot smart-cast it inside the
            // branches; hence the as? casts below.
            when (circleState) {
                is UIState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                is UIState.Error -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The error branch shows the error's message, or the localized
                        // unknown-error text if the message is null.
                        Text(
                            text = (circleState as? UIState.Error)?.message ?: stringResource(id = R.string.unknownError),
                            color = Color.Red
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // fetchCircles is called straight from the click handler, so it is a
                        // plain, non-suspending call. Only the filter-apply path wraps it in a
                        // coroutine.
                        Button(onClick = { 
                            Log.d("CircleVM", "Chargement des cercles déclenché avec les filtres 4: ${currentFilters.toString()}")
                            // A failed later page leaves the first one marked loaded: load it again.
                            circleViewModel.setCirclesLoaded(false)
                            circleViewModel.fetchCircles(currentFilters) }) {
                            Text(stringResource(R.string.retry))
                        }
                    }
                }
                is UIState.Success -> {
                    Log.d("CircleVM", "Dans CircleScreen: UIState success triggered")
                    // The generic argument is erased at runtime, so the as? only checks that the
                    // state is Success. Null data falls back to an empty list, which shows the
                    // no-circle message.
                    val circles = (circleState as? UIState.Success<List<Circle>>)?.data ?: emptyList()
                    if (circles.isEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp)
                                .background(MaterialTheme.colors.surface, RoundedCornerShape(8.dp))
                                .border(1.dp, MaterialTheme.colors.primary.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                                .padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(id = R.string.no_circle_found),
                                color = MaterialTheme.colors.onSurface,
                                style = MaterialTheme.typography.h6
                            )
                        }
                    } else {
                        // The list holds one item per circle, then a spacer item, then a footer
                        // item, so its item count is circles.size + 2. With 20 circles, indices
                        // 0–19 are circles, 20 is the spacer and 21 is the footer.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().padding(top = 8.dp),
                            state = listState
                        ) {
                            items(circles) { circle ->
                                CircleItem(circle, navController)
                            }
                            item {
                                Spacer(modifier = Modifier.height(16.dp))
                            }
                            // The footer item always exists and is empty unless a load is running,
                            // so the item count stays the same whether or not the spinner shows.
                            item {
                                if (isLoading) {
                                    Box(
                                        modifier = Modifier.fillMaxWidth(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        CircularProgressIndicator()
                                    }
                                }
                            }
                        }

                        // Load more circles when the end of the list is reached
                        LaunchedEffect(listState, circles) {
                            // snapshotFlow emits only when the last visible index changes, so
                            // staying on the same index does not fire repeated fetches. The effect
                            // restarts with a fresh collector whenever circles changes, for
                            // example after a new page arrives. With 20 circles, any last visible
                            // index of 19 or more triggers fetchMoreCircles. isLoading and
                            // currentFilters are delegated locals, so the lambda reads their
                            // current values, not the values at launch.
                            snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
                                .collect { lastVisibleIndex ->
                                    if (lastVisibleIndex != null && lastVisibleIndex >= circles.size - 1 && !isLoading) {
                                        circleViewModel.fetchMoreCircles(currentFilters)
                                    }
                                }
                        }
                    }
                }
            }
        }
    }
    }
    }


/**
 * Renders one circle as a tappable card: bold name plus a status icon on the left, cleaned
 * description below it, and the first image from the description, if any, on the right.
 */
@Composable
fun CircleItem(circle: Circle, navController: NavHostController) {
    // Détecter un éventuel lien d'image dans la description et le nettoyer
    val imageUrl = extractFirstImage(circle.description)
    // Logs the full raw description on every composition of the item.
    Log.d("CircleItem", "Description: ${circle.description}")
    // The image URL is taken from the raw description before any stripping. Image tags are removed
    // first, then every other tag; [^>]* stops each match at the first '>'. For example,
    // "<p>Hi<img src='x'></p>" becomes "Hi". HTML entities are left as they are.
    val cleanDescription = circle.description
        .replace(Regex("<img[^>]*>"), "")
        .replace(Regex("<[^>]*>"), "")

    // The whole card is clickable and builds the route from the id: a circle with id 42 navigates
    // to "galaxy/42".
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(1.dp)
            .clickable {
                navController.navigate("galaxy/${circle.id}")
            }
    ) {
        // IntrinsicSize.Min gives the row a height based on its children's intrinsic sizes, so the
        // image's fillMaxHeight matches the text column instead of growing without bound.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top
        ) {
            // Partie gauche : Texte
            Column(
                modifier = Modifier
                    .weight(2f)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Ligne : nom + icône(s) de statut
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The explicit fontSize of 20.sp takes precedence over the 14.sp in the style
                    // argument.
                    Text(
                        text = circle.name,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(fontSize = 14.sp)
                    )
                    // The flags are checked in order: member, then pending, then candidate. If
                    // several are true, only the first match shows; if none is true, no icon is
                    // drawn. The third value becomes the icon's content description.
                    val statusIcon: Triple<Int, Color, String>? = when {
                        circle.isMember    -> Triple(R.drawable.card_membership_24, Color(0xFF4CAF50), "Membre")
                        circle.isPending   -> Triple(R.drawable.hourglass_24px, Color(0xFFFFA000), "Invitation en attente")
                        circle.isCandidate -> Triple(R.drawable.concierge_24px, Color(0xFF2196F3), "Candidat")
                        else -> null
                    }
                    // The Triple is destructured into drawable id, tint and content description.
                    // The spacer is added only when an icon is shown.
                    statusIcon?.let { (resId, color, desc) ->
                        Spacer(modifier = Modifier.width(6.dp))
                        Icon(
                            painter = painterResource(id = resId),
                            contentDescription = desc,
                            modifier = Modifier.size(20.dp),
                            tint = color
                        )
                    }
                }
                // The check runs on the stripped text, so a description made only of tags or
                // whitespace shows no text block and no spacer.
                if (!cleanDescription.isBlank()) { // Ensure the description is not empty

                    Spacer(modifier = Modifier.height(4.dp))

                    Text(
                        text = cleanDescription.trim(),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4 // Att: sil ya une image, ça va dépasser quand la fenêtre s'agrandit
                    )
                }
            }

            // Partie droite : Image pleine hauteur
            imageUrl?.let {
                // The content description is the localized illustration label followed by the
                // circle name.
                val description=stringResource(R.string.illustration)+" : ${circle.name}"

                // Weight 1f against the text column's 2f gives the image one third of the row
                // width. Without an image, the text column is the only weighted child and takes
                // the full width.
                AsyncImage(
                    model = it,
                    contentDescription = description,
                    modifier = Modifier
                        .padding(2.dp)
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(topEnd = 8.dp, bottomEnd = 8.dp)),
                    contentScale = ContentScale.Crop // Rogne et redimensionne proprement
                )
            }
        }
    }
}


//suggestion: mettre filters dans le viewmodel state
@Composable
fun FilterSection(
    modifier: Modifier = Modifier,
    circleTypes: List<EventType>,
    onApplyFilters: (CircleFilters) -> Unit,
    filters: CircleFilters,
    viewModel: CircleViewModel
) {

    // Whether the filter panel is open is local UI state; it resets if this composable leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // remember has no key, so the draft starts as the filters from the first composition, and
    // later changes to filters do not reset it. The same State object is passed to the keyword and
    // switch items, which can write to it.
    val selectedState = remember { mutableStateOf(filters) }
    var selectedFilters by selectedState // Store the current filters, to avoid reapplying them if they haven't changed

    val listState = rememberLazyListState()

    // État pour savoir si la liste est tout en bas
    val isAtEnd by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // frame. With two items, a last visible index of 1 satisfies 1 >= 2 - 1. With no visible
        // items, the index defaults to 0 and the check becomes 0 >= totalItemsCount - 1.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= layoutInfo.totalItemsCount - 1
        }
    }

    // True if filters have changed
    val hasChanged = (selectedFilters != filters)
    // hasChanged, computed just above, uses CircleFilters equality. It is true as soon as the
    // draft differs from the applied filters. It controls whether the search button shows and how
    // high the scroll indicator sits.
    Log.d("CircleVM", "Dans FilterSection: hasChanged = ${hasChanged}")
    Log.d("CircleVM", "Dans FilterSection: selectedFilters = ${selectedFilters}")
    Log.d("CircleVM", "Dans FilterSection: filters = ${filters}")

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tapping anywhere in the header row toggles the panel, and the arrow rotates 180
            // degrees while it is open.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded }
                    .padding(6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.filters),
                    modifier = Modifier.padding(6.dp),
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.weight(1f))
                Icon(
                    imageVector = Icons.Default.ArrowDropDown,
                    contentDescription = "Toggle filters",
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .rotate(if (expanded) 180f else 0f)
                )
            }

            if (expanded) {
                // The open panel takes 60% of the available height. The list reserves 80dp at the
                // bottom so the floating search button does not cover the last item.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.6f)
                        .animateContentSize()
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 16.dp, end = 16.dp, bottom = 80.dp), // padding pour laisser de la place au bouton
                        state = listState
                    ) {

                        // Keyword and "all circles" switch
                        item { FilterKeywordItem(selectedState)(this) }
                        // Each item helper takes the shared draft state and returns a function
                        // that is then invoked with the current item scope.
                        item { FilterSwitchItem(selectedState)(this) }
                    }

                    // Petit indicateur flottant scroll down
                    if (!isAtEnd) {
                        // Shown until the last item is visible. It sits 80dp up while the search
                        // button is present, so the two don't overlap, and 16dp otherwise. zIndex
                        // draws it above the list.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 12.dp, bottom = if (hasChanged) 80.dp else 16.dp)
                                .background(
                                    MaterialTheme.colors.primary.copy(alpha = 0.85f),
                                    shape = RoundedCornerShape(50)
                                )
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .zIndex(2f)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowDown,
                                    contentDescription = "Scroll down",
                                    modifier = Modifier.size(20.dp),
                                    tint = Color.White
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = "Scroll",
                                    color = Color.White,
                                    style = MaterialTheme.typography.body2
                                )
                            }
                        }
                    }

                    // Le bouton Update reste visible en bas
                    if (hasChanged) {
                        // Pressing search hands the draft to the parent and closes the panel. Once
                        // the parent has applied it, filters equals the draft, so hasChanged turns
                        // false and the button disappears.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                        ) {
                            Button(
                                onClick = {
                                    onApplyFilters(selectedFilters)
                                    expanded = false
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text(text = stringResource(id = R.string.search))
                            }
                        }
                    }
                }
            }
        }
    }
