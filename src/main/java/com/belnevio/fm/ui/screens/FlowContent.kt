/*
 * Renders the station-flow player screen in two layouts. Both take the same playlist, current
 * index, PlayerState and favourite set, and both report every user action through callbacks
 * instead of changing playback themselves. LandscapeTabletFlowContent splits the screen into a
 * now-playing panel on the left and, on the right, quick actions over a playlist that stays
 * scrolled near currentIndex. PortraitFlowContent gives each station a full-screen page in a
 * VerticalPager and keeps the pager and currentIndex in step both ways: swipes call
 * onSelectStation, and a new currentIndex or playlist moves the pager. Both layouts take their
 * glow, shadow and visualizer colors from StationColorExtractor, preferring the cover-extracted
 * entry in stationAmbientColors, and both show a heart pop-up for 800 ms after a double tap on a
 * cover toggles a favourite.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.NightlightRound
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.PowerSettingsNew
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.TravelExplore
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.belnevio.fm.R
import com.belnevio.fm.data.model.ChineseTagHelper
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.ui.components.WaveFlowRhythmVisualizer
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonGold
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed
import com.belnevio.fm.ui.theme.StationColorExtractor
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the landscape layout from the caller's state. Its only local state is the heart pop-up
 * flag and the playlist's scroll position, and every button forwards to one of the callbacks. If
 * currentIndex does not point into the playlist, currentStation is null: the panel then falls back
 * to the app name and icon and leaves out every station-specific chip. stationAmbientColors is
 * caller-owned and is written here when the cover image loads. The parent decides what actually
 * happens on every tap.
 */
@Composable
internal fun LandscapeTabletFlowContent(
    playlist: List<RadioStation>,
    currentIndex: Int,
    playerState: PlayerState,
    favoriteIds: Set<String>,
    isRecording: Boolean,
    recordingDurationSec: Int,
    sleepTimerSec: Int?,
    selectedScenario: String,
    latencies: Map<String, Long>,
    animatedAmbientColor: Color,
    stationAmbientColors: MutableMap<String, Color>,
    isDark: Boolean,
    recognitionState: RecognitionState = RecognitionState.Idle,
    fontScale: Float = 1f,
    onSelectStation: (Int) -> Unit,
    onTogglePlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onToggleFavorite: (RadioStation) -> Unit,
    onToggleRecording: () -> Unit,
    onOpenRecognition: () -> Unit = {},
    onToggleSleepMode: () -> Unit,
    onRunSpeedTest: () -> Unit,
    onSortByLatency: () -> Unit,
    onOpenCarMode: () -> Unit,
    onOpenStudio: () -> Unit,
    onOpenRadar: () -> Unit,
    onOpenLibrary: () -> Unit,
    onOpenTag: (String) -> Unit,
    onOpenQuitDialog: () -> Unit = {},
    onRetryPlayback: () -> Unit = {},
    onSwitchLine: (Int) -> Unit = {}
) {
    // Sizes come from the configuration's whole-screen dimensions in dp, not from measured
    // constraints. The compact switch and the cover size therefore follow the screen, not the
    // space this composable is actually given.
    val config = LocalConfiguration.current
    val screenHeight = config.screenHeightDp.dp
    val screenWidth = config.screenWidthDp.dp

    // Scope bound to this composable. It runs the 800 ms timers that hide the heart pop-up, and
    // those timers are cancelled if the composable leaves the composition.
    val scope = rememberCoroutineScope()
    // True from a double tap on the cover until that tap's timer ends. It drives the
    // AnimatedVisibility heart at the end of the outer Box. It is held with plain remember, so it
    // starts over as false whenever the composable is recreated.
    var showHeartPop by remember { mutableStateOf(false) }

    // getOrNull keeps an out-of-range or stale currentIndex from throwing. Every station-dependent
    // part below branches on this value being null.
    val currentStation = playlist.getOrNull(currentIndex)
    val currentLatency = currentStation?.let { latencies[it.id] }
    // Only PLAYING and BUFFERING are singled out. Any other status, ERROR included, counts as
    // neither, so the play icon and grey status dots are shown for it.
    val isPlaying = playerState.status == PlaybackStatus.PLAYING
    val isBuffering = playerState.status == PlaybackStatus.BUFFERING
    // False when there is no current station, so the favourite button falls back to the outline
    // icon.
    val isFav = currentStation?.id?.let { favoriteIds.contains(it) } ?: false

    // Ambient color with StationColorExtractor fallback
    val ambientColorRaw = currentStation?.let { station ->
        remember(station.id, isDark) {
            // Computed once per station id and theme. Because isDark is part of the key, a theme
            // switch recomputes the harmonic color. With no station the let yields null and
            // ambientColor falls back to animatedAmbientColor.
            StationColorExtractor.getHarmonicColor(station, isDark)
        }
    }
    val ambientColor = ambientColorRaw ?: animatedAmbientColor

    // Per-station color extracted from the cover takes precedence when available
    val targetAmbientColor = if (currentStation != null) {
        // A color extracted from the loaded cover wins over the harmonic one when the map has an
        // entry for this id; the cover's onSuccess callback below is what writes such entries.
        stationAmbientColors[currentStation.id] ?: ambientColor
    } else {
        // With no station the caller's animated color is used directly and no harmonic lookup
        // happens.
        animatedAmbientColor
    }

    // Auto-scroll playlist
    val listState = rememberLazyListState()
    // Keyed on currentIndex only, so it reruns when the selection changes but not when only the
    // playlist changes. It scrolls to the item before the current one so that one row of context
    // stays above it. For example, index 5 brings item 4 to the top, while index 0 stays at 0
    // because of coerceAtLeast. The range check skips scrolling when the index does not point into
    // the playlist.
    LaunchedEffect(currentIndex) {
        if (currentIndex in playlist.indices) {
            listState.animateScrollToItem((currentIndex - 1).coerceAtLeast(0))
        }
    }

    // Layers are drawn in order: blurred cover, radial glow, the two-panel Row, then the heart
    // pop-up. The heart is therefore drawn over both panels.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DragonTheme.background)
    ) {
        // Station cover background blur with adaptive opacity
        currentStation?.let { station ->
            station.favicon?.takeIf { it.isNotBlank() }?.let { faviconUrl ->
                val context = LocalContext.current
                // Keyed on the URL, so the request is rebuilt only when the favicon changes. It
                // asks for a 64×64 decode with no crossfade. The image is drawn blurred by 20 dp
                // at 12–22 % alpha, where a larger decode would show no more detail.
                val request = remember(faviconUrl) {
                    ImageRequest.Builder(context)
                        .data(station.favicon)
                        .size(64, 64)
                        .crossfade(false)
                        .build()
                }

                // Cropped to fill the whole screen, with a null contentDescription because it is
                // background decoration. The dark theme gets the stronger alpha, 0.22 against
                // 0.12.
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .blur(20.dp)
                        .alpha(if (isDark) 0.22f else 0.12f),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Ambient glow
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // The circle is centred 22 % across and 45 % down, behind the left now-playing
                    // panel, with a radius of 45 % of the width. Its alpha steps 0.35 → 0.1 →
                    // clear in dark mode and 0.2 → 0.05 → clear in light mode, always in the
                    // caller's animated color rather than the per-station one.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                animatedAmbientColor.copy(alpha = if (isDark) 0.35f else 0.2f),
                                animatedAmbientColor.copy(alpha = if (isDark) 0.1f else 0.05f),
                                Color.Transparent
                            ),
                            center = Offset(size.width * 0.22f, size.height * 0.45f),
                            radius = size.width * 0.45f
                        )
                    )
                }
        )

        // Below 480 dp of screen height the layout switches to smaller paddings, fonts and buttons
        // and to a single row of chips. A phone held sideways with about 400 dp of height is
        // compact; a tablet with 800 dp is not.
        val isCompactLandscape = screenHeight < 480.dp

        // System-bar insets are applied before the extra padding, so both panels stay clear of the
        // status and navigation bars. The two panels split the width 42 : 58 through their weight
        // modifiers, with a gap of 10 or 16 dp between them.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(
                    horizontal = if (isCompactLandscape) 10.dp else 16.dp,
                    vertical = if (isCompactLandscape) 4.dp else 8.dp
                ),
            horizontalArrangement = Arrangement.spacedBy(if (isCompactLandscape) 10.dp else 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: now playing panel
            Column(
                modifier = Modifier
                    .weight(0.42f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(18.dp))
                    .background(DragonTheme.surface.copy(alpha = if (isDark) 0.55f else 0.75f))
                    .border(0.5.dp, DragonTheme.glassBorder, RoundedCornerShape(18.dp))
                    .padding(
                        horizontal = if (isCompactLandscape) 10.dp else 14.dp,
                        vertical = if (isCompactLandscape) 6.dp else 10.dp
                    ),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header: mode pill and car mode / quit buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Mode pill at the top left. Its dot is red only while playing, and its label
                    // text differs between the compact and full layouts.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = animatedAmbientColor.copy(alpha = 0.18f),
                            border = BorderStroke(0.5.dp, animatedAmbientColor.copy(alpha = 0.4f))
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(5.dp)
                                        .clip(CircleShape)
                                        .background(if (isPlaying) LiveRed else Color.Gray)
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = if (isCompactLandscape) "LX FM • 横屏沉浸" else "大屏平板 • LX FM 沉浸",
                                    color = DragonTheme.textPrimary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    // Car-mode and quit buttons are 24 dp touch targets with 16 dp icons. Quit
                    // goes through onOpenQuitDialog, whose default is an empty lambda, so a caller
                    // that does not pass it gets a button that does nothing.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onOpenCarMode, modifier = Modifier.size(24.dp)) {
                            Icon(Icons.Outlined.DirectionsCar, "Car Mode", Modifier.size(16.dp))
                        }
                        Spacer(modifier = Modifier.width(6.dp))
                        IconButton(onClick = onOpenQuitDialog, modifier = Modifier.size(24.dp)) {
                            Icon(Icons.Outlined.PowerSettingsNew, "Quit", Modifier.size(16.dp))
                        }
                    }
                }

                // Cover art; double tap toggles favorite
                val coverSize = if (isCompactLandscape) {
                    (screenHeight * 0.22f).coerceIn(64.dp, 82.dp)
                } else {
                    // The full layout takes the smallest of 28 % of the width, 42 % of the height
                    // and 260 dp. A 1280×800 dp screen gives min(358.4, 336, 260) = 260 dp, and
                    // 1024×600 gives min(286.7, 252, 260) = 252 dp. In compact mode the branch
                    // above clamps 22 % of the height to 64–82 dp: 400 dp gives 88, clamped to 82;
                    // 280 dp gives 61.6, raised to 64.
                    minOf(screenWidth * 0.28f, screenHeight * 0.42f, 260.dp)
                }
                // The shadow uses targetAmbientColor at 35 % alpha, so it changes once the cover's
                // own color has been extracted. The shadow comes before the clip in the chain, so
                // it lies outside the clipped rounded area, and the border is drawn on the same 16
                // dp shape.
                Box(
                    modifier = Modifier
                        .size(coverSize)
                        .shadow(
                            16.dp,
                            RoundedCornerShape(16.dp),
                            ambientColor = targetAmbientColor.copy(alpha = 0.35f)
                        )
                        .clip(RoundedCornerShape(16.dp))
                        .background(DragonTheme.surfaceVariant)
                        .border(0.5.dp, DragonTheme.glassBorder, RoundedCornerShape(16.dp))
                        .pointerInput(currentStation?.id) {
                            // The pointerInput key is the station id, so the detector restarts on
                            // a station change and never acts on a station captured by an older
                            // lambda. Without a station a double tap does nothing. With one, it
                            // toggles the favourite through the caller, shows the heart and
                            // launches a coroutine that hides it 800 ms later. Each double tap
                            // starts its own timer.
                            detectTapGestures(onDoubleTap = {
                                if (currentStation != null) {
                                    onToggleFavorite(currentStation)
                                    showHeartPop = true
                                    scope.launch {
                                        delay(800)
                                        showHeartPop = false
                                    }
                                }
                            })
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Null and blank favicons both fall through to the app icon. That icon is
                    // drawn untinted (Color.Unspecified) at 65 % of the cover size.
                    if (currentStation != null && !currentStation.favicon.isNullOrBlank()) {
                        // On every successful load, a color is extracted from the drawable and
                        // stored under the station id in the caller's map, using the isDark in
                        // effect at that moment. targetAmbientColor reads this map, so the shadow
                        // and visualizer use that color from the next composition that sees the
                        // entry.
                        AsyncImage(
                            model = currentStation.favicon,
                            contentDescription = currentStation.name,
                            modifier = Modifier.fillMaxSize(),
                            onSuccess = { state ->
                                stationAmbientColors[currentStation.id] =
                                    StationColorExtractor.extractFromDrawable(
                                        currentStation.id,
                                        state.result.drawable,
                                        isDark
                                    )
                            },
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(
                            painter = painterResource(R.drawable.app_icon),
                            contentDescription = "App Icon",
                            modifier = Modifier.size(coverSize * 0.65f),
                            tint = Color.Unspecified
                        )
                    }
                }

                // Titles and station chips
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The stream title is used only if it is non-blank, differs from the station
                    // name ignoring case, and does not contain the loading marker. Otherwise the
                    // station's currentProgram, if any, is shown with a prefix. If neither is
                    // available, the line and its spacer are omitted. For example, a title that
                    // equals the station name in other letter case gives way to the programme.
                    val nowPlaying = playerState.nowPlayingTitle.takeIf {
                        it.isNotBlank() &&
                            !it.equals(currentStation?.name, ignoreCase = true) &&
                            !it.contains("正在载入", ignoreCase = true)
                    } ?: currentStation?.currentProgram?.let { "正在直播：$it" }

                    if (nowPlaying != null) {
                        Text(
                            text = nowPlaying,
                            color = DragonTheme.primary,
                            fontSize = if (isCompactLandscape) 10.sp else 12.5.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                    }

                    // With no station the header falls back to the app name. The font drops from
                    // 21 sp to 16 sp in compact mode.
                    Text(
                        text = currentStation?.name ?: "LX FM",
                        color = DragonTheme.textPrimary,
                        fontSize = (if (isCompactLandscape) 16 else 21).sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(if (isCompactLandscape) 2.dp else 4.dp))

                    // The whole chip block needs a station; with none, only the titles above are
                    // shown.
                    if (currentStation != null) {
                        // ERROR replaces the status chip with a retry button that calls
                        // onRetryPlayback. The check looks only at the player status.
                        val isError = playerState.status == PlaybackStatus.ERROR
                        // Tags, the region tag and the category list are all cached by station id,
                        // so they are recomputed only when the id changes, not when other station
                        // fields do.
                        val tags = remember(currentStation.id) {
                            ChineseTagHelper.extractChineseTags(currentStation)
                        }
                        val regionTag = remember(currentStation.id) {
                            tags.firstOrNull { it.isRegion }
                        }
                        // Text for the region chip: the first tag marked as a region, or the
                        // station's formattedRegion when no tag is.
                        val regionStr = regionTag?.name ?: currentStation.formattedRegion
                        val categoryTags = remember(currentStation.id) {
                            tags.filter { !it.isRegion }
                        }
                        // Query sent to onOpenTag when the region chip is tapped: the region tag's
                        // searchQuery if there is a region tag, otherwise the displayed region
                        // text.
                        val regionQuery = regionTag?.searchQuery ?: regionStr

                        // Compact mode packs the status, region and line chips into one centred
                        // row and leaves out the category tags. The full layout puts the status
                        // chip alone, then a second row with region, line and up to three category
                        // tags.
                        if (isCompactLandscape) {
                            // Compact: status, region and line chips in a single row
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                if (isError) {
                                    Surface(
                                        onClick = onRetryPlayback,
                                        shape = RoundedCornerShape(6.dp),
                                        color = LiveRed.copy(alpha = 0.16f),
                                        border = BorderStroke(0.5.dp, LiveRed.copy(alpha = 0.5f))
                                    ) {
                                        Icon(
                                            Icons.Filled.Refresh,
                                            "Retry",
                                            Modifier
                                                .padding(horizontal = 5.dp, vertical = 1.5.dp)
                                                .size(10.dp),
                                            tint = LiveRed
                                        )
                                    }
                                } else {
                                    Surface(
                                        shape = RoundedCornerShape(6.dp),
                                        color = if (isPlaying) LiveRed.copy(alpha = 0.12f) else DragonTheme.glassSurface,
                                        border = BorderStroke(
                                            0.5.dp,
                                            if (isPlaying) LiveRed.copy(alpha = 0.35f) else DragonTheme.glassBorder
                                        )
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.5.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Box(
                                                modifier = Modifier
                                                    .size(4.dp)
                                                    .clip(CircleShape)
                                                    .background(if (isPlaying) LiveRed else Color.Gray)
                                            )
                                            Spacer(modifier = Modifier.width(3.dp))
                                            Text(
                                                text = if (isBuffering) "调谐中" else currentStation.formattedFrequency,
                                                color = if (isPlaying) LiveRed else DragonTheme.textSecondary,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        }
                                    }
                                }

                                Spacer(modifier = Modifier.width(5.dp))

                                Surface(
                                    onClick = { onOpenTag(regionQuery) },
                                    shape = RoundedCornerShape(6.dp),
                                    color = DragonTheme.primary.copy(alpha = 0.12f),
                                    border = BorderStroke(0.5.dp, DragonTheme.primary.copy(alpha = 0.35f))
                                ) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.5.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            Icons.Outlined.LocationOn,
                                            null,
                                            Modifier.size(9.dp),
                                            tint = DragonTheme.primary
                                        )
                                        Spacer(modifier = Modifier.width(2.dp))
                                        Text(
                                            text = regionStr,
                                            color = DragonTheme.primary,
                                            fontSize = 9.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }

                                // The line chip appears when the station has a dedicated line or
                                // more than one effective line. A station with one plain line
                                // shows no chip.
                                if (currentStation.hasDedicatedLine || currentStation.effectiveLines.size > 1) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    val lines = currentStation.effectiveLines
                                    // Takes the active line index from the player's current
                                    // station when the player has one, and otherwise from the
                                    // playlist's station.
                                    val activeIdx = playerState.currentStation?.activeLineIndex
                                        ?: currentStation.activeLineIndex
                                    // The name falls back in three steps: the player's
                                    // activeLineName, then the name of the line at activeIdx, then
                                    // a fixed label chosen by hasDedicatedLine. Because of
                                    // getOrNull, an index past the end of the list falls through
                                    // to the label instead of throwing.
                                    val lineName = playerState.activeLineName
                                        ?: lines.getOrNull(activeIdx)?.name
                                        ?: if (currentStation.hasDedicatedLine) "高品质专线" else "默认主线"

                                    // Tapping cycles to the next line
                                    Surface(
                                        onClick = {
                                            if (lines.size > 1) {
                                                // Cycles forward and wraps: with 3 lines and
                                                // activeIdx 2, the request is (2 + 1) % 3 = 0. With
                                                // one line or none, a tap does nothing. The ▾ suffix
                                                // on the label appears only when cycling is
                                                // possible.
                                                onSwitchLine((activeIdx + 1) % lines.size)
                                            }
                                        },
                                        shape = RoundedCornerShape(6.dp),
                                        color = Color(0xFF00E5FF).copy(alpha = 0.15f),
                                        border = BorderStroke(0.5.dp, Color(0xFF00E5FF).copy(alpha = 0.5f))
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.5.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                Icons.Filled.Bolt,
                                                null,
                                                Modifier.size(9.dp),
                                                tint = Color(0xFF00E5FF)
                                            )
                                            Spacer(modifier = Modifier.width(2.dp))
                                            Text(
                                                text = if (lines.size > 1) "$lineName ▾" else lineName,
                                                color = Color(0xFF00E5FF),
                                                fontSize = 8.5.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // Full-size status chip. It follows the same rules as the compact one,
                            // with larger padding and font and a label that joins a LIVE marker
                            // with the frequency.
                            if (isError) {
                                Surface(
                                    onClick = onRetryPlayback,
                                    shape = RoundedCornerShape(8.dp),
                                    color = LiveRed.copy(alpha = 0.16f),
                                    border = BorderStroke(0.5.dp, LiveRed.copy(alpha = 0.5f))
                                ) {
                                    Icon(
                                        Icons.Filled.Refresh,
                                        "Retry",
                                        Modifier
                                            .padding(horizontal = 6.dp, vertical = 2.dp)
                                            .size(12.dp),
                                        tint = LiveRed
                                    )
                                }
                            } else {
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (isPlaying) LiveRed.copy(alpha = 0.12f) else DragonTheme.glassSurface,
                                    border = BorderStroke(
                                        0.5.dp,
                                        if (isPlaying) LiveRed.copy(alpha = 0.35f) else DragonTheme.glassBorder
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .size(5.dp)
                                                .clip(CircleShape)
                                                .background(if (isPlaying) LiveRed else Color.Gray)
                                        )
                                        Spacer(modifier = Modifier.width(4.dp))
                                        Text(
                                            text = if (isBuffering) "正在调谐"
                                            else "LIVE 直播 • ${currentStation.formattedFrequency}",
                                            color = if (isPlaying) LiveRed else DragonTheme.textSecondary,
                                            fontSize = 10.5.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            }

                            Spacer(modifier = Modifier.height(5.dp))

                            // Second row for the region, line and category chips, centred under
                            // the status chip.
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Surface(
                                    onClick = { onOpenTag(regionQuery) },
                                    shape = RoundedCornerShape(6.dp),
                                    color = DragonTheme.primary.copy(alpha = 0.12f),
                                    border = BorderStroke(1.dp, DragonTheme.primary.copy(alpha = 0.35f))
                                ) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            Icons.Outlined.LocationOn,
                                            null,
                                            Modifier.size(10.dp),
                                            tint = DragonTheme.primary
                                        )
                                        Spacer(modifier = Modifier.width(3.dp))
                                        Text(
                                            text = regionStr,
                                            color = DragonTheme.primary,
                                            fontSize = 10.5.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }

                                // Same line chip as in the compact row: the index comes from the
                                // player's station when present, the name comes from
                                // activeLineName, the line list or a fixed label, and a tap cycles
                                // modulo the line count only when there is more than one line.
                                if (currentStation.hasDedicatedLine || currentStation.effectiveLines.size > 1) {
                                    Spacer(modifier = Modifier.width(5.dp))
                                    val lines = currentStation.effectiveLines
                                    val activeIdx = playerState.currentStation?.activeLineIndex
                                        ?: currentStation.activeLineIndex
                                    val lineName = playerState.activeLineName
                                        ?: lines.getOrNull(activeIdx)?.name
                                        ?: if (currentStation.hasDedicatedLine) "高品质专线" else "默认主线"

                                    // Tapping cycles to the next line
                                    Surface(
                                        onClick = {
                                            if (lines.size > 1) {
                                                onSwitchLine((activeIdx + 1) % lines.size)
                                            }
                                        },
                                        shape = RoundedCornerShape(6.dp),
                                        color = Color(0xFF00E5FF).copy(alpha = 0.15f),
                                        border = BorderStroke(0.5.dp, Color(0xFF00E5FF).copy(alpha = 0.5f))
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                Icons.Filled.Bolt,
                                                null,
                                                Modifier.size(11.dp),
                                                tint = Color(0xFF00E5FF)
                                            )
                                            Spacer(modifier = Modifier.width(3.dp))
                                            Text(
                                                text = if (lines.size > 1) "$lineName ▾" else lineName,
                                                color = Color(0xFF00E5FF),
                                                fontSize = 10.5.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }

                                // Category tags scroll horizontally inside the row. At most the
                                // first three are shown, and each tap opens the tag's search
                                // query.
                                if (categoryTags.isNotEmpty()) {
                                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        items(categoryTags.take(3)) { tag ->
                                            Surface(
                                                onClick = { onOpenTag(tag.searchQuery ?: tag.name) },
                                                shape = RoundedCornerShape(6.dp),
                                                color = DragonTheme.glassSurface
                                            ) {
                                                Text(
                                                    text = tag.name,
                                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                    color = DragonTheme.textSecondary,
                                                    fontSize = 10.sp
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The visualizer spans 92 % of the panel width and is 20 dp high in compact mode,
                // 36 dp otherwise. It receives isPlaying and targetAmbientColor, so it switches to
                // the cover-extracted color once that color exists.
                WaveFlowRhythmVisualizer(
                    isPlaying,
                    Modifier
                        .fillMaxWidth(0.92f)
                        .height((if (isCompactLandscape) 20 else 36).dp)
                        .padding(horizontal = 4.dp),
                    targetAmbientColor,
                    DragonCyan,
                    false
                )

                Spacer(modifier = Modifier.height(if (isCompactLandscape) 4.dp else 8.dp))

                // Playback controls
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The side buttons and the play button shrink together in compact mode: 42 →
                    // 34 dp and 54 → 44 dp, with side icons going from 22 to 18 dp.
                    val sideButtonSize = (if (isCompactLandscape) 34 else 42).dp
                    val sideIconSize = if (isCompactLandscape) 18.dp else 22.dp
                    val playButtonSize = (if (isCompactLandscape) 44 else 54).dp
                    val playIconSize = (if (isCompactLandscape) 22 else 28).dp

                    IconButton(
                        onClick = onPrevious,
                        modifier = Modifier
                            .size(sideButtonSize)
                            .clip(CircleShape)
                            .background(DragonTheme.glassSurface)
                    ) {
                        Icon(
                            Icons.Default.SkipPrevious,
                            "Previous Station",
                            Modifier.size(sideIconSize),
                            tint = DragonTheme.textPrimary
                        )
                    }

                    // The play button is a circle filled with a gradient from animatedAmbientColor
                    // to the theme's secondary color. The IconButton fills it, so the whole circle
                    // is the touch target.
                    Box(
                        modifier = Modifier
                            .size(playButtonSize)
                            .shadow(8.dp, CircleShape)
                            .clip(CircleShape)
                            .background(
                                Brush.linearGradient(listOf(animatedAmbientColor, DragonTheme.secondary))
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        IconButton(onClick = onTogglePlayPause, modifier = Modifier.fillMaxSize()) {
                            // Chosen from DragonTheme.isDark rather than the isDark parameter. The
                            // icon is near-black on the dark theme and white on the light one, for
                            // contrast with the gradient.
                            val iconTint = if (DragonTheme.isDark) Color(0xFF070B12) else Color.White
                            // Buffering takes precedence and replaces the icon with a spinner.
                            // Otherwise a pause icon shows while playing and a play icon for every
                            // other status.
                            if (isBuffering) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = iconTint,
                                    strokeWidth = 2.dp
                                )
                            } else if (isPlaying) {
                                Icon(
                                    Icons.Default.Pause,
                                    "Pause",
                                    Modifier.size(if (isCompactLandscape) 22.dp else 26.dp),
                                    tint = iconTint
                                )
                            } else {
                                Icon(
                                    Icons.Default.PlayArrow,
                                    "Play",
                                    Modifier.size(if (isCompactLandscape) 22.dp else 26.dp),
                                    tint = iconTint
                                )
                            }
                        }
                    }

                    IconButton(
                        onClick = onNext,
                        modifier = Modifier
                            .size(sideButtonSize)
                            .clip(CircleShape)
                            .background(DragonTheme.glassSurface)
                    ) {
                        Icon(
                            Icons.Default.SkipNext,
                            "Next Station",
                            Modifier.size(sideIconSize),
                            tint = DragonTheme.textPrimary
                        )
                    }

                    // Does nothing when there is no current station. The icon and its red tint
                    // follow isFav, which is computed from favoriteIds at the top.
                    IconButton(
                        onClick = { currentStation?.let { onToggleFavorite(it) } },
                        modifier = Modifier
                            .size(sideButtonSize)
                            .clip(CircleShape)
                            .background(DragonTheme.glassSurface)
                    ) {
                        Icon(
                            if (isFav) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            "Favorite",
                            Modifier.size((if (isCompactLandscape) 17 else 19).dp),
                            tint = if (isFav) LiveRed else DragonTheme.textSecondary
                        )
                    }
                }

                // Playback indicator bar
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .clip(RoundedCornerShape(1.dp))
                        .background(Color(0x22334155))
                ) {
                    // The filled part is a fixed 70 % of the track while playing and 15 %
                    // otherwise. It does not track time or buffer progress, only the playing flag.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(if (isPlaying) 0.7f else 0.15f)
                            .height(2.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(animatedAmbientColor.copy(alpha = 0.3f), animatedAmbientColor)
                                )
                            )
                    )
                }
            }

            // Right: quick actions and playlist
            Column(
                modifier = Modifier
                    .weight(0.58f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(if (isCompactLandscape) 5.dp else 8.dp)
            ) {
                // Quick-action strip: scenario, recording, recognition, sleep, radar and library.
                // Each item is a Surface that forwards its tap to the matching callback, and
                // LazyRow lets the strip scroll when it does not fit.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    item {
                        Surface(
                            onClick = onOpenStudio,
                            shape = RoundedCornerShape(8.dp),
                            color = DragonTheme.glassSurface
                        ) {
                            // Shows selectedScenario exactly as given; the portrait top bar strips
                            // symbol characters from the same value first.
                            Text(
                                text = selectedScenario,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = DragonTheme.textPrimary,
                                fontSize = 11.sp
                            )
                        }
                    }
                    // The recording chip turns red-tinted and gains a timer only while isRecording
                    // is true. The icon alone shows otherwise.
                    item {
                        Surface(
                            onClick = onToggleRecording,
                            shape = RoundedCornerShape(8.dp),
                            color = if (isRecording) LiveRed.copy(alpha = 0.16f) else DragonTheme.glassSurface
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Filled.FiberManualRecord,
                                    "Record",
                                    Modifier.size(12.dp),
                                    tint = if (isRecording) LiveRed else DragonTheme.textSecondary
                                )
                                if (isRecording) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    // Elapsed time as zero-padded minutes and seconds: 125 s gives
                                    // 02:05. Hours are not split out, so 3725 s gives 62:05.
                                    Text(
                                        text = "%02d:%02d".format(recordingDurationSec / 60, recordingDurationSec % 60),
                                        color = LiveRed,
                                        fontSize = 11.sp
                                    )
                                }
                            }
                        }
                    }
                    // Opens recognition through onOpenRecognition, which defaults to an empty
                    // lambda.
                    item {
                        Surface(
                            onClick = onOpenRecognition,
                            shape = RoundedCornerShape(8.dp),
                            color = DragonTheme.glassSurface
                        ) {
                            // Highlighted whenever recognitionState is anything but Idle. The
                            // portrait layout instead reacts only to the Sampling, Fingerprinting
                            // and QueryingCloud states.
                            Icon(
                                Icons.Filled.MusicNote,
                                "Recognition",
                                Modifier
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                                    .size(12.dp),
                                tint = if (recognitionState != RecognitionState.Idle) DragonTheme.primary
                                else DragonTheme.textSecondary
                            )
                        }
                    }
                    item {
                        Surface(
                            onClick = onToggleSleepMode,
                            shape = RoundedCornerShape(8.dp),
                            color = DragonTheme.glassSurface
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Filled.Bedtime,
                                    "Sleep",
                                    Modifier.size(12.dp),
                                    tint = if (sleepTimerSec != null) DragonTheme.primary else DragonTheme.textSecondary
                                )
                                // A null sleepTimerSec means no timer is set. Otherwise minutes
                                // are unpadded and seconds padded, so 125 s reads 2:05 and 59 s
                                // reads 0:59.
                                if (sleepTimerSec != null) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = "%d:%02d".format(sleepTimerSec / 60, sleepTimerSec % 60),
                                        color = DragonTheme.primary,
                                        fontSize = 11.sp
                                    )
                                }
                            }
                        }
                    }
                    // Radar and library are icon-only chips; their tint never changes.
                    item {
                        Surface(
                            onClick = onOpenRadar,
                            shape = RoundedCornerShape(8.dp),
                            color = DragonTheme.glassSurface
                        ) {
                            Icon(
                                Icons.Filled.Radar,
                                "Radar",
                                Modifier
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                                    .size(12.dp),
                                tint = DragonTheme.textSecondary
                            )
                        }
                    }
                    item {
                        Surface(
                            onClick = onOpenLibrary,
                            shape = RoundedCornerShape(8.dp),
                            color = DragonTheme.glassSurface
                        ) {
                            Icon(
                                Icons.Filled.LibraryMusic,
                                "Library",
                                Modifier
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                                    .size(12.dp),
                                tint = DragonTheme.textSecondary
                            )
                        }
                    }
                }

                // Heading row; the count in its label is playlist.size, so it counts every station
                // in the list, not only the rows on screen.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.AutoMirrored.Outlined.QueueMusic,
                            null,
                            Modifier.size(14.dp),
                            tint = DragonTheme.primary
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(
                            "频道流漫游 • ${playlist.size} 台",
                            color = DragonTheme.textSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // Takes the remaining height through weight(1f). It shares listState with the
                // auto-scroll effect at the top, which is how a new currentIndex brings its row
                // into view.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Rows have no key lambda, so each is identified by its position: after a
                    // reorder, the row at an index shows whatever station now sits there. A tap
                    // reports only the index, which the caller resolves against its own playlist.
                    itemsIndexed(playlist) { index, station ->
                        val isCurrent = index == currentIndex
                        Surface(
                            onClick = { onSelectStation(index) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = if (isCurrent) DragonTheme.primary.copy(alpha = 0.14f) else DragonTheme.glassSurface
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = station.name,
                                    modifier = Modifier.weight(1f),
                                    color = if (isCurrent) DragonTheme.primary else DragonTheme.textPrimary,
                                    fontSize = 13.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // The red dot marks the current row only while playing. A
                                // buffering or paused current row is shown only by its highlight
                                // color.
                                if (isCurrent && isPlaying) {
                                    Box(
                                        modifier = Modifier
                                            .size(6.dp)
                                            .clip(CircleShape)
                                            .background(LiveRed)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Heart pop-out after double tap on the cover
        AnimatedVisibility(
            visible = showHeartPop,
            modifier = Modifier.align(Alignment.Center),
            enter = scaleIn() + fadeIn(),
            exit = scaleOut() + fadeOut()
        ) {
            // Centred over both panels while showHeartPop is true, scaling and fading in and out.
            // It shows the filled heart whether the double tap added or removed the favourite.
            Icon(
                Icons.Filled.Favorite,
                null,
                Modifier.size(96.dp),
                tint = LiveRed
            )
        }
    }
}

/**
 * Portrait layout: a full-screen VerticalPager with one page per station, and a fixed top bar,
 * bottom playback bar, heart pop-up and optional playlist sheet drawn over it. The pager reports
 * the page it reaches through onSelectStation, and the caller answers with a new currentIndex that
 * the pager follows. Each page renders its own station, but playing, buffering, error, recording
 * and active-line state appear only on the page whose index equals currentIndex. The bottom bar
 * follows the player's status whichever page is in view.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PortraitFlowContent(
    playlist: List<RadioStation>,
    currentIndex: Int,
    playerState: PlayerState,
    favoriteIds: Set<String>,
    isRecording: Boolean,
    recordingDurationSec: Int,
    sleepTimerSec: Int?,
    selectedScenario: String,
    latencies: Map<String, Long>,
    isSpeedTesting: Boolean = false,
    animatedAmbientColor: Color,
    stationAmbientColors: Map<String, Color>,
    isDark: Boolean,
    recognitionState: RecognitionState = RecognitionState.Idle,
    fontScale: Float = 1.0f,
    onReorderPlaylist: (List<RadioStation>) -> Unit = {},
    onSelectStation: (Int) -> Unit,
    onTogglePlayPause: () -> Unit,
    onPrevious: () -> Unit = {},
    onNext: () -> Unit = {},
    onToggleFavorite: (RadioStation) -> Unit,
    onToggleRecording: () -> Unit,
    onOpenRecognition: () -> Unit = {},
    onToggleSleepMode: () -> Unit,
    onRunSpeedTest: () -> Unit,
    onOpenCarMode: () -> Unit,
    onOpenStudio: () -> Unit,
    onOpenRadar: () -> Unit,
    onOpenLibrary: () -> Unit,
    onOpenTag: (String) -> Unit,
    onOpenQuitDialog: () -> Unit = {},
    onRetryPlayback: () -> Unit = {},
    onSwitchLine: (Int) -> Unit = {},
    onSortByLatency: () -> Unit = {},
    onRemoveStation: (String) -> Unit = {},
    onMoveStation: (Int, Int) -> Unit = { _, _ -> },
    onAddToScenario: (RadioStation) -> Unit = {}
) {
    // Scope for the heart timers and the sheet's pager jumps. Both are cancelled if the composable
    // leaves composition.
    val scope = rememberCoroutineScope()
    // currentIndex is only the starting page when the state is first created; later index changes
    // reach the pager through the effects below. The page count is supplied by a lambda over
    // playlist.size.
    val pagerState = rememberPagerState(initialPage = currentIndex) { playlist.size }
    var showHeartPop by remember { mutableStateOf(false) }
    // Whether the playlist sheet is open. The page-counter chip and the list button set it, and
    // the sheet's dismiss lambda clears it.
    var showPlaylistSheet by remember { mutableStateOf(false) }
    // These three wrappers let the long-running collector below read the latest index, playlist
    // and callback without being restarted. A plain capture would keep the first composition's
    // values; the collector would then, for example, treat a page equal to the new index as a
    // change and report it.
    val currentStationIndex by rememberUpdatedState(currentIndex)
    val currentPlaylist by rememberUpdatedState(playlist)
    val currentOnSelectStation by rememberUpdatedState(onSelectStation)

    // Report pages reached by swiping back to the caller
    LaunchedEffect(pagerState) {
        // currentPage changes while the pager scrolls, not only when it settles, so a selection
        // can be reported mid-swipe. A page is reported only if it differs from the current index
        // and lies within the playlist. The page that a programmatic scroll to currentIndex lands
        // on is therefore never reported back as a new selection.
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                if (page != currentStationIndex && page in currentPlaylist.indices) {
                    // Invokes the latest onSelectStation with the page index; the caller is
                    // expected to answer by changing currentIndex, which the check above then
                    // treats as settled.
                    currentOnSelectStation(page)
                }
            }
    }

    // Follows changes of currentIndex made outside the pager, such as the bottom buttons or caller
    // logic. Out-of-range indexes are ignored.
    LaunchedEffect(currentIndex) {
        if (currentIndex in playlist.indices) {
            // Also runs when only targetPage differs, so a swipe or animation still heading to
            // another page is redirected to the selected index.
            if (pagerState.currentPage != currentIndex || pagerState.targetPage != currentIndex) {
                val distance = abs(pagerState.currentPage - currentIndex)
                // Animating across several pages could move currentPage through each page in
                // between, and the collector above would report each one as a selection. So a
                // distance above one jumps instead: 2 → 7 jumps, while 2 → 3 or 3 → 2 animates.
                if (distance > 1) {
                    pagerState.scrollToPage(currentIndex)
                } else {
                    pagerState.animateScrollToPage(currentIndex)
                }
            }
        }
    }

    // When the playlist object changes, for example after a reorder or a removal, the pager is put
    // back on currentIndex without animation. Unlike the effect above, it compares only
    // currentPage and reads currentIndex as of this composition.
    LaunchedEffect(playlist) {
        if (currentIndex in playlist.indices) {
            // No scroll when the pager is already on the index, so an unchanged position does not
            // interrupt a running gesture.
            if (pagerState.currentPage != currentIndex) {
                pagerState.scrollToPage(currentIndex)
            }
        }
    }

    // Drawing order: a radial glow and a 420 dp top band in the caller's animated color, then the
    // pager, then the top bar, bottom bar, heart and sheet.
    Box(modifier = Modifier.fillMaxSize().background(DragonTheme.background)) {
        Box(modifier = Modifier
            .fillMaxSize()
            .drawBehind {
                // The glow is centred horizontally, 28 % down, with a radius of 0.9 × the width,
                // so it reaches past both sides. Its alphas are 0.38 and 0.12 in dark mode and
                // 0.22 and 0.06 in light mode.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            animatedAmbientColor.copy(alpha = if (isDark) 0.38f else 0.22f),
                            animatedAmbientColor.copy(alpha = if (isDark) 0.12f else 0.06f),
                            Color.Transparent
                        ),
                        center = Offset(size.width / 2f, size.height * 0.28f),
                        radius = 0.9f * size.width
                    )
                )
            }
        )
        // A 420 dp band at the top fades the ambient color out downward. It sits behind the pager,
        // so it is seen only through each page's own layers.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(420.dp)
            .background(Brush.verticalGradient(listOf(
                animatedAmbientColor.copy(alpha = if (isDark) 0.28f else 0.16f),
                animatedAmbientColor.copy(alpha = if (isDark) 0.08f else 0.04f),
                Color.Transparent
            )))
        )

        // Each page is composed from its own station. While the user swipes, neighbouring pages
        // show their covers, tags and colors before they become current.
        VerticalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val station = playlist.getOrNull(page) ?: return@VerticalPager
            // Playback state is tied to the page index, not the station: only the page at
            // currentIndex can show playing or buffering, and every other page gets false for
            // both.
            val isCurrent = page == currentIndex
            val isPlaying = isCurrent && playerState.status == PlaybackStatus.PLAYING
            val isBuffering = isCurrent && playerState.status == PlaybackStatus.BUFFERING
            val latency = latencies[station.id]
            // The per-station fallback color is cached by station id and theme.
            val harmonicColor = remember(station.id, isDark) {
                StationColorExtractor.getHarmonicColor(station, isDark)
            }
            // The cover-extracted color in stationAmbientColors wins when there is one. This page
            // color drives the glow, halo, shadow and visualizer, unlike the root layers, which
            // use animatedAmbientColor.
            val stationColor = stationAmbientColors[station.id] ?: harmonicColor

            Box(modifier = Modifier.fillMaxSize()) {
                if (!station.favicon.isNullOrBlank()) {
                    val context = LocalContext.current
                    // 64×64 blurred background for this page, rebuilt only when the favicon URL
                    // changes. Its alpha is 0.25 in dark mode and 0.15 in light mode.
                    val request = remember(station.favicon) {
                        ImageRequest.Builder(context)
                            .data(station.favicon)
                            .size(64, 64)
                            .crossfade(false)
                            .build()
                    }
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().blur(20.dp).alpha(if (isDark) 0.25f else 0.15f),
                        contentScale = ContentScale.Crop
                    )
                }

                // Station-colored glow for each page, centred horizontally 30 % down, with a
                // radius equal to the page width.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    stationColor.copy(alpha = if (isDark) 0.32f else 0.18f),
                                    Color.Transparent
                                ),
                                center = Offset(size.width / 2f, size.height * 0.3f),
                                radius = size.width
                            )
                        )
                    }
                )
                // Scrim from transparent at the top to the full background color at the bottom. It
                // passes 0.38 then 0.88 alpha in dark mode and 0.25 then 0.78 in light mode, so
                // the lower part under the titles and controls is mostly background.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(
                        Color.Transparent,
                        DragonTheme.background.copy(alpha = if (isDark) 0.38f else 0.25f),
                        DragonTheme.background.copy(alpha = if (isDark) 0.88f else 0.78f),
                        DragonTheme.background
                    )))
                )

                // Artwork size follows the screen: height budget, width budget and a fixed cap
                val configuration = LocalConfiguration.current
                val screenHeight = configuration.screenHeightDp.dp
                val screenWidth = configuration.screenWidthDp.dp
                // 760 dp separates tall screens from short ones. Tall screens get a larger artwork
                // ratio and larger spacing and padding throughout the page.
                val isTallScreen = screenHeight >= 760.dp
                val heightRatio = if (isTallScreen) 0.38f else 0.33f
                // The height budget is what remains after reserving 380 dp, kept between 150 dp
                // and the ratio share of the height. maxOf keeps the upper bound at 150 dp or
                // more, so coerceIn never gets a maximum below its minimum, which would throw. For
                // an 800 dp screen, 800 − 380 = 420, which is clamped to 150–304 (0.38 × 800) and
                // gives 304 dp. For a 500 dp screen, 120 is raised to 150.
                val artMaxByHeight = (screenHeight - 380.dp).coerceIn(150.dp, maxOf(150.dp, screenHeight * heightRatio))
                // Leaves 40 dp of side margin in total, but never less than 140 dp for the
                // artwork.
                val artMaxByWidth = (screenWidth - 40.dp).coerceAtLeast(140.dp)
                // The smallest of the three wins. An 800×400 dp screen gives min(304, 360, 310) =
                // 304 dp. A 640×360 dp screen gives min(211.2, 320, 310) = 211.2 dp. Large screens
                // stop at 310 dp.
                val artworkSize = minOf(
                    artMaxByHeight,
                    artMaxByWidth,
                    310.dp,
                )

                // The Column places the artwork and title group at the top and the action group at
                // the bottom, with the free space between them. Its extra top and bottom padding
                // keeps the content clear of the overlaid top bar and playback bar: 58/112 dp on
                // tall screens, 48/98 dp otherwise.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp)
                        .statusBarsPadding()
                        .padding(
                            top = if (isTallScreen) 58.dp else 48.dp,
                            bottom = if (isTallScreen) 112.dp else 98.dp
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Box(
                            modifier = Modifier.size(artworkSize).align(Alignment.CenterHorizontally),
                            contentAlignment = Alignment.Center
                        ) {
                            // Delegating to either branch works because both return a
                            // State<Float>. While playing, an infinite transition swings between
                            // 0.85 and 1.0 over 2.2 s and back; otherwise the value is a constant
                            // 0.5. The transition exists only in the playing branch, so it is
                            // created anew each time this page starts playing.
                            val haloPulse by if (isPlaying) {
                                val transition = rememberInfiniteTransition(label = "halo")
                                transition.animateFloat(
                                    initialValue = 0.85f,
                                    targetValue = 1.0f,
                                    animationSpec = infiniteRepeatable(
                                        tween(2200, easing = FastOutSlowInEasing),
                                        RepeatMode.Reverse
                                    ),
                                    label = "pulse"
                                )
                            } else {
                                remember { mutableStateOf(0.5f) }
                            }
                            // The halo is scaled by haloPulse. While playing it breathes between
                            // 85 % and 100 % at full alpha; when not playing it stays at half
                            // scale and half alpha. Its gradient fills a circle of half the
                            // smaller side.
                            Box(modifier = Modifier
                                .size(artworkSize + 40.dp)
                                .graphicsLayer {
                                    scaleX = haloPulse
                                    scaleY = haloPulse
                                    alpha = if (isPlaying) 1f else haloPulse
                                }
                                .drawBehind {
                                    drawCircle(
                                        brush = Brush.radialGradient(
                                            colors = listOf(
                                                stationColor.copy(alpha = if (isDark) 0.45f else 0.3f),
                                                Color.Transparent
                                            )
                                        ),
                                        radius = size.minDimension / 2f
                                    )
                                }
                            )

                            // Artwork card: a double tap toggles the favourite
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .shadow(
                                        elevation = 18.dp,
                                        shape = RoundedCornerShape(16.dp),
                                        clip = false,
                                        ambientColor = stationColor.copy(alpha = 0.5f),
                                        spotColor = Color.Black.copy(alpha = 0.65f)
                                    )
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(DragonTheme.surface)
                                    .border(0.5.dp, DragonTheme.glassBorder, RoundedCornerShape(16.dp))
                                    .pointerInput(station.id) {
                                        // The pointerInput key is the station id, so a page reused
                                        // for another station restarts its detector. Every page
                                        // toggles its own station, not necessarily the current
                                        // one, and shows the same 800 ms heart.
                                        detectTapGestures(onDoubleTap = {
                                            onToggleFavorite(station)
                                            showHeartPop = true
                                            scope.launch {
                                                delay(800)
                                                showHeartPop = false
                                            }
                                        })
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                if (!station.favicon.isNullOrBlank()) {
                                    // On a successful load, the extractor is called with this
                                    // page's drawable only if stationAmbientColors has no entry
                                    // for the station yet. A station that already has a color is
                                    // not processed again.
                                    AsyncImage(
                                        model = station.favicon,
                                        contentDescription = station.name,
                                        modifier = Modifier.fillMaxSize(),
                                        onSuccess = { success ->
                                            if (station.id !in stationAmbientColors) {
                                                StationColorExtractor.extractFromDrawable(
                                                    station.id,
                                                    success.result.drawable,
                                                    isDark
                                                )
                                            }
                                        },
                                        contentScale = ContentScale.Crop
                                    )
                                } else {
                                    // Without a favicon, the card shows a radial wash of the
                                    // station color at 40 % alpha behind the app icon, which has a
                                    // fixed size of 140 dp whatever the artwork size.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(Brush.radialGradient(listOf(
                                                stationColor.copy(alpha = 0.4f),
                                                DragonTheme.surface
                                            ))),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            painter = painterResource(com.belnevio.fm.R.drawable.app_icon),
                                            contentDescription = "App Icon",
                                            modifier = Modifier.size(140.dp),
                                            tint = Color.Unspecified
                                        )
                                    }
                                }
                            }

                            // Pill pinned to the top of the artwork. It shows a spinner while
                            // buffering, otherwise a dot that is red only while playing, followed
                            // by the station's formattedRegion. The 999 dp corner radius makes the
                            // shape a capsule.
                            Surface(
                                modifier = Modifier.align(Alignment.TopCenter).padding(top = 8.dp),
                                shape = RoundedCornerShape(999.dp),
                                color = Color(if (isDark) 0xDD090B12 else 0xEEFFFFFF),
                                shadowElevation = 6.dp,
                                border = BorderStroke(
                                    0.5.dp,
                                    if (isPlaying) DragonTheme.primary.copy(alpha = 0.5f) else DragonTheme.glassBorder
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    if (isBuffering) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(10.dp),
                                            color = DragonTheme.primary,
                                            strokeWidth = 1.5.dp
                                        )
                                    } else {
                                        Icon(
                                            Icons.Default.FiberManualRecord,
                                            null,
                                            Modifier.size(8.dp),
                                            tint = if (isPlaying) LiveRed else DragonTheme.textSecondary
                                        )
                                    }
                                    Spacer(modifier = Modifier.width(6.dp))
                                    Text(
                                        text = station.formattedRegion,
                                        color = DragonTheme.textSecondary,
                                        fontSize = 11.sp,
                                        maxLines = 1
                                    )
                                }
                            }
                            // Equaliser badge at the bottom of the artwork, shown only while this
                            // page is the one playing.
                            if (isPlaying) {
                                Surface(
                                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp),
                                    shape = RoundedCornerShape(999.dp),
                                    color = Color(if (isDark) 0xDD090B12 else 0xEEFFFFFF),
                                    shadowElevation = 6.dp,
                                    border = BorderStroke(0.5.dp, DragonTheme.glassBorder)
                                ) {
                                    Icon(
                                        Icons.Default.GraphicEq,
                                        null,
                                        Modifier.padding(horizontal = 10.dp, vertical = 4.dp).size(14.dp),
                                        tint = if (isBuffering) DragonTheme.textSecondary else LiveRed
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(if (isTallScreen) 16.dp else 10.dp))

                        // Stream title, unless it is blank, the station name or a loading placeholder
                        val nowPlayingTitle = playerState.nowPlayingTitle.takeUnless {
                            it.isBlank() ||
                                it.equals(station.name, ignoreCase = true) ||
                                it.contains("\u6b63\u5728\u8f7d\u5165", ignoreCase = true)
                        }
                        // Falls back to the station's currentProgram with a prefix. If neither
                        // exists, the subtitle and its spacer are left out and the station name
                        // moves up.
                        val streamSubtitle = nowPlayingTitle
                            ?: station.currentProgram?.let { "\u6b63\u5728\u76f4\u64ad\uff1a$it" }
                        if (streamSubtitle != null) {
                            Text(
                                text = streamSubtitle,
                                color = DragonTheme.primary,
                                fontSize = 13.5.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                        }
                        Text(
                            text = station.name,
                            color = DragonTheme.textPrimary,
                            fontSize = 23.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(if (isTallScreen) 10.dp else 8.dp))

                        // Breathing alpha for the LIVE dot: 1.0 to 0.35 and back every 850 ms
                        // while playing, and a constant 1.0 otherwise. It uses the same
                        // State-delegate pattern as haloPulse.
                        val liveAlpha by if (isPlaying) {
                            rememberInfiniteTransition(label = "livePulse").animateFloat(
                                initialValue = 1.0f,
                                targetValue = 0.35f,
                                animationSpec = infiniteRepeatable(
                                    tween(850, easing = FastOutSlowInEasing),
                                    RepeatMode.Reverse
                                ),
                                label = "livePulseAlpha"
                            )
                        } else {
                            remember { mutableStateOf(1.0f) }
                        }
                        // Like playing and buffering, error shows only on the current page. There
                        // the status chip becomes a retry button that calls onRetryPlayback.
                        val isError = isCurrent && playerState.status == PlaybackStatus.ERROR

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (isError) {
                                Surface(
                                    onClick = onRetryPlayback,
                                    shape = RoundedCornerShape(8.dp),
                                    color = LiveRed.copy(alpha = 0.16f),
                                    border = BorderStroke(0.5.dp, LiveRed.copy(alpha = 0.5f))
                                ) {
                                    Icon(
                                        Icons.Default.Refresh,
                                        "Retry",
                                        Modifier.padding(horizontal = 8.dp, vertical = 4.dp).size(14.dp),
                                        tint = LiveRed
                                    )
                                }
                            } else {
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (isPlaying) LiveRed.copy(alpha = 0.14f) else DragonTheme.glassSurface,
                                    border = BorderStroke(
                                        0.5.dp,
                                        if (isPlaying) LiveRed.copy(alpha = 0.4f) else DragonTheme.glassBorder
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        if (isBuffering) {
                                            CircularProgressIndicator(
                                                modifier = Modifier.size(8.dp),
                                                color = DragonTheme.textSecondary,
                                                strokeWidth = 1.dp
                                            )
                                        } else {
                                            // The dot is faded by liveAlpha and is red only while
                                            // playing; buffering replaces it with a small spinner.
                                            Box(
                                                modifier = Modifier
                                                    .size(6.dp)
                                                    .alpha(liveAlpha)
                                                    .background(
                                                        if (isPlaying) LiveRed else DragonTheme.textSecondary,
                                                        CircleShape
                                                    )
                                            )
                                        }
                                        Spacer(modifier = Modifier.width(4.dp))
                                        Text(
                                            text = "LIVE",
                                            color = if (isPlaying) LiveRed else DragonTheme.textSecondary,
                                            fontSize = 11.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }

                            if (station.hasDedicatedLine || station.effectiveLines.size > 1) {
                                Spacer(modifier = Modifier.width(6.dp))
                                val lines = station.effectiveLines
                                // A page counts as active only if it is the current page and the
                                // player is on the same station id. Neighbour pages, and a current
                                // page whose station the player has not reached yet, show the line
                                // index stored on the station itself.
                                val isActiveStation = page == currentIndex &&
                                    playerState.currentStation?.id == station.id
                                val activeLineIndex = if (isActiveStation) {
                                    playerState.currentStation?.activeLineIndex ?: station.activeLineIndex
                                } else {
                                    station.activeLineIndex
                                }
                                // The player's line name is used only for the active station, and
                                // the !! is reached only after the condition has checked that name
                                // for null. Otherwise the name comes from the line list, then from
                                // a fixed label chosen by hasDedicatedLine.
                                val activeLineName = if (isActiveStation && playerState.activeLineName != null) {
                                    playerState.activeLineName!!
                                } else {
                                    lines.getOrNull(activeLineIndex)?.name
                                        ?: if (station.hasDedicatedLine) "\u9ad8\u54c1\u8d28\u4e13\u7ebf" else "\u9ed8\u8ba4\u4e3b\u7ebf"
                                }
                                Surface(
                                    onClick = {
                                        if (lines.isNotEmpty()) {
                                            // Requests the next line, wrapping: index 1 of 2 lines
                                            // gives (1 + 1) % 2 = 0. Unlike the landscape chip,
                                            // this also fires with a single line and then requests
                                            // index 0. The index is computed from this page's
                                            // station even when the page is not the current one.
                                            onSwitchLine((activeLineIndex + 1) % lines.size)
                                        }
                                    },
                                    shape = RoundedCornerShape(8.dp),
                                    color = Color(0xFF00E5FF).copy(alpha = 0.15f),
                                    border = BorderStroke(0.5.dp, Color(0xFF00E5FF).copy(alpha = 0.5f))
                                ) {
                                    Text(
                                        text = activeLineName,
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = Color(0xFF00E5FF),
                                        fontSize = 11.sp,
                                        maxLines = 1
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.width(6.dp))
                            // Page counter, 1-based: page 0 of a 12-station list shows 1/12.
                            // Tapping it opens the playlist sheet, as the list button below does.
                            Surface(
                                onClick = { showPlaylistSheet = true },
                                shape = RoundedCornerShape(8.dp),
                                color = DragonTheme.glassSurface,
                                border = BorderStroke(0.5.dp, DragonTheme.glassBorder)
                            ) {
                                Text(
                                    text = "${page + 1}/${playlist.size}",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    color = DragonTheme.textSecondary,
                                    fontSize = 11.sp
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(if (isTallScreen) 8.dp else 6.dp))

                        // Region tag first, remaining tags in a scrolling row
                        val tags = remember(station.id) { ChineseTagHelper.extractChineseTags(station) }
                        // Tag extraction and the region / other split are cached by station id.
                        // The region chip shows the first tag marked as a region, or
                        // formattedRegion when no tag is.
                        val regionTag = remember(station.id) { tags.firstOrNull { it.isRegion } }
                        val regionName = regionTag?.name ?: station.formattedRegion
                        val otherTags = remember(station.id) { tags.filter { !it.isRegion } }
                        // The tap query is the region tag's searchQuery, or the displayed region
                        // text when there is no region tag.
                        val regionQuery = regionTag?.searchQuery ?: regionName

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A blank region hides the chip and its spacer, so the other tags
                            // start at the left edge.
                            if (regionName.isNotBlank()) {
                                Surface(
                                    onClick = { onOpenTag(regionQuery) },
                                    shape = RoundedCornerShape(8.dp),
                                    color = DragonTheme.primary.copy(alpha = 0.14f),
                                    border = BorderStroke(0.5.dp, DragonTheme.primary.copy(alpha = 0.4f))
                                ) {
                                    Text(
                                        text = regionName,
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = DragonTheme.primary,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                                Spacer(modifier = Modifier.width(6.dp))
                            }
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // All non-region tags are listed here, where the landscape panel
                                // shows at most three. Each tap opens that tag's own searchQuery.
                                items(otherTags) { tag ->
                                    Surface(
                                        onClick = { onOpenTag(tag.searchQuery) },
                                        shape = RoundedCornerShape(8.dp),
                                        color = DragonTheme.glassSurface,
                                        border = BorderStroke(0.5.dp, DragonTheme.glassBorder)
                                    ) {
                                        Text(
                                            text = tag.name,
                                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                            color = DragonTheme.textSecondary,
                                            fontSize = 11.sp
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Bottom group: the action row and the visualizer, with tighter spacing on
                    // short screens.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(if (isTallScreen) 12.dp else 8.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 6.dp, vertical = if (isTallScreen) 4.dp else 0.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Favourite state is per page, read from favoriteIds for this page's
                            // station, so any page can be favourited. A tap toggles the favourite,
                            // and a long press hands the station to onAddToScenario.
                            val isFavorite = favoriteIds.contains(station.id)
                            // Votes above 1000 are shown in whole thousands using integer
                            // division: 1500 → 1k and 25999 → 25k, while exactly 1000 stays 1000.
                            val votesText = if (station.voteCount > 1000) "${station.voteCount / 1000}k" else station.voteCount.toString()

                            // Tap toggles the favourite, long press adds to a scenario
                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .combinedClickable(
                                        onLongClick = { onAddToScenario(station) },
                                        onClick = { onToggleFavorite(station) }
                                    )
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    "Favorite",
                                    Modifier.size(26.dp),
                                    tint = if (isFavorite) LiveRed else DragonTheme.textSecondary
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(votesText, color = DragonTheme.textSecondary, fontSize = 11.sp)
                            }

                            // Recording is toggled through the caller with no station argument.
                            // The red icon and the counter appear only on the current page, and
                            // the counter shows raw seconds, so 95 s reads 95s rather than
                            // minutes.
                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { onToggleRecording() }
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    Icons.Default.FiberManualRecord,
                                    "Record",
                                    Modifier.size(26.dp),
                                    tint = if (isRecording && isCurrent) LiveRed else DragonTheme.textSecondary
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    if (isRecording && isCurrent) "${recordingDurationSec}s" else "\u5f55\u97f3",
                                    color = if (isRecording && isCurrent) LiveRed else DragonTheme.textSecondary,
                                    fontSize = 11.sp
                                )
                            }

                            // Only these three in-progress states count as recognizing; Idle and
                            // any other state leave the icon still. While recognizing, the icon
                            // turns once every 1.2 s with linear easing and restarts at 0 instead
                            // of reversing.
                            val isRecognizing = recognitionState is RecognitionState.Sampling ||
                                recognitionState is RecognitionState.Fingerprinting ||
                                recognitionState is RecognitionState.QueryingCloud
                            val spin by if (isRecognizing) {
                                rememberInfiniteTransition(label = "recog_spin_port").animateFloat(
                                    initialValue = 0f,
                                    targetValue = 360f,
                                    animationSpec = infiniteRepeatable(
                                        tween(1200, easing = LinearEasing),
                                        RepeatMode.Restart
                                    ),
                                    label = "spin_port"
                                )
                            } else {
                                remember { mutableStateOf(0f) }
                            }
                            // The recognition button opens recognition through the caller in every
                            // state. Its icon and text switch to DragonCyan while recognizing.
                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { onOpenRecognition() }
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    Icons.Default.GraphicEq,
                                    "Recognize",
                                    Modifier.size(26.dp).graphicsLayer { rotationZ = spin },
                                    tint = if (isRecognizing) DragonCyan else DragonTheme.primary
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    if (isRecognizing) "\u8bc6\u522b\u4e2d" else "\u8bc6\u66f2",
                                    color = if (isRecognizing) DragonCyan else DragonTheme.primary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }

                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { onToggleSleepMode() }
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The icon and label turn gold while a timer is set. The label
                                // shows whole remaining minutes by integer division, so 125 s
                                // shows 2 and anything under 60 s shows 0.
                                Icon(
                                    Icons.Default.NightlightRound,
                                    "Sleep",
                                    Modifier.size(26.dp),
                                    tint = if (sleepTimerSec != null) DragonGold else DragonTheme.textSecondary
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    if (sleepTimerSec != null) "${sleepTimerSec / 60}\u5206" else "\u7761\u7720",
                                    color = if (sleepTimerSec != null) DragonGold else DragonTheme.textSecondary,
                                    fontSize = 11.sp
                                )
                            }

                            // The car-mode shortcut here replaces the header button used in
                            // landscape. It looks the same on every page.
                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { onOpenCarMode() }
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    Icons.Default.DirectionsCar,
                                    "Car Mode",
                                    Modifier.size(26.dp),
                                    tint = DragonTheme.textSecondary
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text("\u8f66\u8f7d", color = DragonTheme.textSecondary, fontSize = 11.sp)
                            }

                            // The list button opens the same playlist sheet as the page counter.
                            // It is tinted DragonCyan so it stands apart from the neutral actions.
                            Column(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { showPlaylistSheet = true }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    Icons.AutoMirrored.Outlined.QueueMusic,
                                    "Playlist",
                                    Modifier.size(26.dp),
                                    tint = DragonCyan
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    "\u5217\u8868",
                                    color = DragonCyan,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }

                        // The visualizer uses this page's stationColor. It receives isPlaying,
                        // which is false on every page but the current one.
                        WaveFlowRhythmVisualizer(
                            isPlaying,
                            Modifier.fillMaxWidth().height(38.dp).padding(horizontal = 4.dp),
                            stationColor,
                            DragonCyan,
                            true
                        )
                    }
                }
            }
        }

        // Top bar: scenario menu, search and quit
        Column(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().statusBarsPadding()) {
            // The top bar is drawn outside the pager, so it stays fixed while pages scroll beneath
            // it.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Symbols and modifier characters are stripped from the scenario label
                val scenarioLabel = Regex("[\\p{So}\\p{Sk}]").replace(selectedScenario, "").trim()
                // The chip shows the cleaned label: for a scenario that starts with an emoji and a
                // space, only the words remain, because the emoji is an Other Symbol and trim then
                // removes the space. A tap opens the studio through onOpenStudio.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(DragonTheme.glassSurface)
                        .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(12.dp))
                        .clickable { onOpenStudio() }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Outlined.Tune, "Mode Menu", Modifier.size(18.dp), tint = DragonTheme.primary)
                    Spacer(modifier = Modifier.width(7.dp))
                    Text(
                        scenarioLabel,
                        color = DragonTheme.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = DragonTheme.glassSurface,
                    border = BorderStroke(1.dp, DragonTheme.glassBorder)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The search button calls onOpenRadar, the same callback as the Discover
                        // button in the bottom bar. A 1 dp divider separates it from the quit
                        // button.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(9.dp))
                                .clickable { onOpenRadar() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Outlined.Search, "Search", Modifier.size(17.dp), tint = DragonTheme.textPrimary)
                        }
                        Box(modifier = Modifier.width(1.dp).height(14.dp).background(DragonTheme.glassBorder))
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(9.dp))
                                .clickable { onOpenQuitDialog() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Outlined.PowerSettingsNew,
                                "Quit",
                                Modifier.size(17.dp),
                                tint = LiveRed.copy(alpha = 0.88f)
                            )
                        }
                    }
                }
            }
        }

        // Bottom playback bar
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 18.dp)
        ) {
            // Capsule bar pinned to the bottom, above the navigation-bar inset. Its background is
            // nearly opaque, so little of the pager shows through behind it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(999.dp))
                    .background(
                        if (DragonTheme.isDark) Color(0xF2090B10) else DragonTheme.surface.copy(alpha = 0.94f)
                    )
                    .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(999.dp))
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Discover opens the radar through onOpenRadar; it is a second entry point besides
                // the search button in the top bar.
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .clickable { onOpenRadar() }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons.Outlined.TravelExplore, "Discover", Modifier.size(20.dp), tint = DragonTheme.primary)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text("\u53d1\u73b0", color = DragonTheme.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                // Previous and next are disabled, and their icons dimmed to 35 % alpha, when the
                // playlist has one station or none.
                IconButton(onClick = onPrevious, modifier = Modifier.size(36.dp), enabled = playlist.size > 1) {
                    Icon(
                        Icons.Default.SkipPrevious,
                        "Previous",
                        Modifier.size(22.dp),
                        tint = if (playlist.size > 1) DragonTheme.textPrimary else DragonTheme.textSecondary.copy(alpha = 0.35f)
                    )
                }
                // Unlike the landscape play button, this gradient runs from the theme's primary to
                // its secondary color, so it does not follow the station's ambient color.
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .shadow(
                            elevation = 12.dp,
                            shape = CircleShape,
                            clip = false,
                            ambientColor = DragonTheme.primary.copy(alpha = 0.35f)
                        )
                        .clip(CircleShape)
                        .background(Brush.linearGradient(listOf(DragonTheme.primary, DragonTheme.secondary))),
                    contentAlignment = Alignment.Center
                ) {
                    IconButton(onClick = onTogglePlayPause, modifier = Modifier.fillMaxSize()) {
                        // The icon color follows DragonTheme.isDark: near-black on the dark theme
                        // and white on the light one.
                        val iconColor = if (DragonTheme.isDark) Color(0xFF070B12) else Color.White
                        // Uses the player's status directly, not the current page, so the bar
                        // keeps showing playback while the user swipes elsewhere. Buffering shows
                        // a spinner, playing shows the pause icon, and every other status shows
                        // the play icon.
                        when (playerState.status) {
                            PlaybackStatus.BUFFERING -> CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = iconColor,
                                strokeWidth = 3.dp
                            )
                            PlaybackStatus.PLAYING -> Icon(
                                Icons.Default.Pause,
                                "Pause",
                                Modifier.size(28.dp),
                                tint = iconColor
                            )
                            else -> Icon(
                                Icons.Default.PlayArrow,
                                "Play",
                                Modifier.size(28.dp),
                                tint = iconColor
                            )
                        }
                    }
                }
                IconButton(onClick = onNext, modifier = Modifier.size(36.dp), enabled = playlist.size > 1) {
                    Icon(
                        Icons.Default.SkipNext,
                        "Next",
                        Modifier.size(22.dp),
                        tint = if (playlist.size > 1) DragonTheme.textPrimary else DragonTheme.textSecondary.copy(alpha = 0.35f)
                    )
                }
                // The library button calls onOpenLibrary; it mirrors the Discover button on the
                // other end of the bar.
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .clickable { onOpenLibrary() }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        Icons.Outlined.BookmarkBorder,
                        "My Library",
                        Modifier.size(20.dp),
                        tint = DragonTheme.textSecondary
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        "\u6211\u7684",
                        color = DragonTheme.textSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // The same heart pop-up as in landscape, centred above the pager and both bars.
        AnimatedVisibility(
            visible = showHeartPop,
            modifier = Modifier.align(Alignment.Center),
            enter = scaleIn() + fadeIn(),
            exit = scaleOut() + fadeOut()
        ) {
            Icon(Icons.Default.Favorite, null, Modifier.size(96.dp), tint = LiveRed)
        }

        // The sheet is composed only while showPlaylistSheet is true. Its arguments are passed by
        // position, so their order must match PlaylistDrawerSheet's parameters. The final lambda
        // closes the sheet by clearing the flag.
        if (showPlaylistSheet) {
            PlaylistDrawerSheet(
                playlist,
                currentIndex,
                playerState.status == PlaybackStatus.PLAYING,
                selectedScenario,
                latencies,
                isSpeedTesting,
                { index ->
                    onSelectStation(index)
                    // After the chosen index is reported, the pager jumps straight to it without
                    // animation, whatever the distance, instead of waiting for the currentIndex
                    // effect.
                    scope.launch {
                        pagerState.scrollToPage(index)
                    }
                },
                onRunSpeedTest,
                onSortByLatency,
                onRemoveStation,
                onMoveStation,
                onReorderPlaylist,
                onAddToScenario,
                fontScale,
                { showPlaylistSheet = false }
            )
        }
    }
}
