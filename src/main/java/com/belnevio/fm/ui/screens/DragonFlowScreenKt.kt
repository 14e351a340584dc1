package com.belnevio.fm.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.PowerSettingsNew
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
import androidx.compose.runtime.setValue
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
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.StationColorExtractor
import com.belnevio.fm.ui.theme.dragonCyan
import com.belnevio.fm.ui.theme.liveRed
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Two-pane landscape layout: the now-playing panel takes 42% of the width and the quick actions
 * plus playlist take 58%. All state comes in as parameters, and every user action is reported
 * through the callbacks.
 */
@Composable
private fun LandscapeTabletFlowContent(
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
    // The screen dimensions come from the configuration in dp and drive both the compact threshold
    // and the cover size.
    val config = LocalConfiguration.current
    val screenHeight = config.screenHeightDp.dp
    val screenWidth = config.screenWidthDp.dp

    // This scope belongs to the composition, so a pending hide of the heart is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // This is true for 800 ms after a double tap on the cover and drives the heart overlay.
    var showHeartPop by remember { mutableStateOf(false) }

    // getOrNull turns an out-of-range index, or an empty playlist, into a null station. Every use
    // below then falls back to generic text, the app icon or the animated ambient color.
    val currentStation = playlist.getOrNull(currentIndex)
    val currentLatency = currentStation?.let { latencies[it.id] }
    // Buffering, error and playing are mutually exclusive states of the one status field, so at
    // most one of these flags is true.
    val isPlaying = playerState.status == PlaybackStatus.PLAYING
    val isBuffering = playerState.status == PlaybackStatus.BUFFERING
    // This is false when there is no current station.
    val isFav = currentStation?.id?.let { favoriteIds.contains(it) } ?: false

    // Ambient color with StationColorExtractor fallback
    val ambientColorRaw = currentStation?.let { station ->
        remember(station.id, isDark) {
            // The harmonic color is cached per station id and theme, so it is computed again only
            // when either one changes.
            StationColorExtractor.getHarmonicColor(station, isDark)
        }
    }
    // When there is no current station, the animated ambient color passed in is used.
    val ambientColor = ambientColorRaw ?: animatedAmbientColor

    // Per-station color extracted from the cover takes precedence when available
    val targetAmbientColor = if (currentStation != null) {
        // A color taken from the loaded cover image wins over the harmonic color. Entries are
        // written by the cover's onSuccess below, keyed by station id, so a station whose cover
        // has not loaded yet falls back to ambientColor. With no current station, the animated
        // color is used directly.
        stationAmbientColors[currentStation.id] ?: ambientColor
    } else {
        animatedAmbientColor
    }

    // Auto-scroll playlist
    val listState = rememberLazyListState()
    // This runs again only when currentIndex changes, not when the playlist changes. It scrolls so
    // the row above the current one sits at the top, leaving one station of context: index 5
    // scrolls to item 4, and index 0 is clamped to item 0. An index outside the playlist,
    // including any index into an empty list, skips the scroll.
    LaunchedEffect(currentIndex) {
        if (currentIndex in playlist.indices) {
            listState.animateScrollToItem((currentIndex - 1).coerceAtLeast(0))
        }
    }

    // Children are layered in order: the blurred cover, the ambient glow, the two-panel row, and
    // then the heart pop on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DragonTheme.background)
    ) {
        // Station cover background blur with adaptive opacity
        currentStation?.let { station ->
            station.favicon?.takeIf { it.isNotBlank() }?.let { faviconUrl ->
                val context = LocalContext.current
                // The request is rebuilt only when the URL changes. It decodes at 64×64 because
                // the image is only shown heavily blurred and faded. Crossfade is off so a station
                // change does not animate the background.
                val request = remember(faviconUrl) {
                    ImageRequest.Builder(context)
                        .data(station.favicon)
                        .size(64, 64)
                        .crossfade(false)
                        .build()
                }

                // The blurred background is kept faint, at 22% opacity on dark themes and 12% on
                // light ones, so text on the glass panels stays readable.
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
                    // The glow is centered at 22% of the width and 45% of the height, which falls
                    // roughly over the middle of the left panel (weight 0.42). The radius is 45%
                    // of the width. It uses the animated color, so it does not jump when a cover
                    // color arrives.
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

        // Below 480 dp of height, every size, padding and font on this screen switches to its
        // compact value. A typical phone in landscape, around 360–430 dp tall, lands here, while
        // tablets do not.
        val isCompactLandscape = screenHeight < 480.dp

        // The system bar insets are applied before the fixed padding, so the extra padding is
        // added inside the safe area.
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
                                // The dot is red only while playing and grey in every other
                                // status.
                                Box(
                                    modifier = Modifier
                                        .size(5.dp)
                                        .clip(CircleShape)
                                        .background(if (isPlaying) liveRed else Color.Gray)
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                // The compact label is shorter to fit the smaller header.
                                Text(
                                    text = if (isCompactLandscape) "LX FM • 横屏沉浸" else "大屏平板 • LX FM 沉浸",
                                    color = DragonTheme.textPrimary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The buttons are 24 dp with 16 dp icons to keep the header to a single
                        // thin row.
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
                    // Worked values: a compact screen 411 dp tall gives 90.4 dp, clamped to 82 dp,
                    // and one 280 dp tall gives 61.6 dp, raised to 64 dp. A 1280×800 dp tablet
                    // gives min(358.4, 336, 260), so the 260 dp cap applies.
                    minOf(screenWidth * 0.28f, screenHeight * 0.42f, 260.dp)
                }
                // The shadow comes before the clip so the shadow is drawn outside the rounded
                // bounds instead of being cut off. Its tint follows targetAmbientColor, so it
                // changes once a cover color has been extracted.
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
                            // The gesture handler is restarted whenever the station id changes.
                            // Without that key, the double-tap lambda would keep the station
                            // captured at the first composition and toggle the favorite on the
                            // wrong station. Each double tap toggles the favorite once and shows
                            // the heart pop, which a coroutine hides again 800 ms later.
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
                    // A null or blank favicon falls back to the app icon instead of attempting a
                    // load.
                    if (currentStation != null && !currentStation.favicon.isNullOrBlank()) {
                        // A successful load extracts a color from the decoded drawable and stores
                        // it under the station id. This is what lets the cover color override the
                        // harmonic color at the targetAmbientColor step.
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
                        // Color.Unspecified draws the drawable in its own colors. The icon is 65%
                        // of the cover size.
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
                    // The stream title is shown only if it is non-blank, differs from the station
                    // name ignoring case, and does not contain the loading placeholder. Otherwise
                    // the station's current program is shown with a prefix. If neither exists,
                    // nowPlaying is null and the line and its spacer are left out.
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

                    Text(
                        text = currentStation?.name ?: "LX FM",
                        color = DragonTheme.textPrimary,
                        fontSize = (if (isCompactLandscape) 16 else 21).sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(if (isCompactLandscape) 2.dp else 4.dp))

                    if (currentStation != null) {
                        val isError = playerState.status == PlaybackStatus.ERROR
                        // The tags, the region tag and the category tags are all cached by station
                        // id only. A station object that changes its tags while keeping the same
                        // id keeps showing the old tags.
                        val tags = remember(currentStation.id) {
                            ChineseTagHelper.extractChineseTags(currentStation)
                        }
                        val regionTag = remember(currentStation.id) {
                            tags.firstOrNull { it.isRegion }
                        }
                        // If no tag is marked as a region, the station's formatted region string
                        // is shown instead.
                        val regionStr = regionTag?.name ?: currentStation.formattedRegion
                        val categoryTags = remember(currentStation.id) {
                            tags.filter { !it.isRegion }
                        }
                        // The region chip searches with the tag's own query when one exists, and
                        // otherwise with the same text it displays.
                        val regionQuery = regionTag?.searchQuery ?: regionStr

                        if (isCompactLandscape) {
                            // Compact: status, region and line chips in a single row
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // In the error state the status chip is replaced by a retry
                                // button, so the frequency is not shown until playback recovers.
                                if (isError) {
                                    Surface(
                                        onClick = onRetryPlayback,
                                        shape = RoundedCornerShape(6.dp),
                                        color = liveRed.copy(alpha = 0.16f),
                                        border = BorderStroke(0.5.dp, liveRed.copy(alpha = 0.5f))
                                    ) {
                                        Icon(
                                            Icons.Filled.Refresh,
                                            "Retry",
                                            Modifier
                                                .padding(horizontal = 5.dp, vertical = 1.5.dp)
                                                .size(10.dp),
                                            tint = liveRed
                                        )
                                    }
                                } else {
                                    Surface(
                                        shape = RoundedCornerShape(6.dp),
                                        color = if (isPlaying) liveRed.copy(alpha = 0.12f) else DragonTheme.glassSurface,
                                        border = BorderStroke(
                                            0.5.dp,
                                            if (isPlaying) liveRed.copy(alpha = 0.35f) else DragonTheme.glassBorder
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
                                                    .background(if (isPlaying) liveRed else Color.Gray)
                                            )
                                            Spacer(modifier = Modifier.width(3.dp))
                                            // While buffering, a tuning label replaces the
                                            // frequency.
                                            Text(
                                                text = if (isBuffering) "调谐中" else currentStation.formattedFrequency,
                                                color = if (isPlaying) liveRed else DragonTheme.textSecondary,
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

                                // The line chip only appears for stations with a dedicated line or
                                // more than one line, so a plain single-line station shows no
                                // chip.
                                if (currentStation.hasDedicatedLine || currentStation.effectiveLines.size > 1) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    val lines = currentStation.effectiveLines
                                    // The line index reported by the player's own station is
                                    // preferred over the one stored on the displayed station, so
                                    // the chip follows what is actually playing.
                                    val activeIdx = playerState.currentStation?.activeLineIndex
                                        ?: currentStation.activeLineIndex
                                    // The name is taken from the player first, then from the line
                                    // list at the active index, then from a fixed label. getOrNull
                                    // keeps an index that is out of range for the line list from
                                    // throwing.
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
                            if (isError) {
                                Surface(
                                    onClick = onRetryPlayback,
                                    shape = RoundedCornerShape(8.dp),
                                    color = liveRed.copy(alpha = 0.16f),
                                    border = BorderStroke(0.5.dp, liveRed.copy(alpha = 0.5f))
                                ) {
                                    Icon(
                                        Icons.Filled.Refresh,
                                        "Retry",
                                        Modifier
                                            .padding(horizontal = 6.dp, vertical = 2.dp)
                                            .size(12.dp),
                                        tint = liveRed
                                    )
                                }
                            } else {
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (isPlaying) liveRed.copy(alpha = 0.12f) else DragonTheme.glassSurface,
                                    border = BorderStroke(
                                        0.5.dp,
                                        if (isPlaying) liveRed.copy(alpha = 0.35f) else DragonTheme.glassBorder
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
                                                .background(if (isPlaying) liveRed else Color.Gray)
                                        )
                                        Spacer(modifier = Modifier.width(4.dp))
                                        Text(
                                            text = if (isBuffering) "正在调谐"
                                            else "LIVE 直播 • ${currentStation.formattedFrequency}",
                                            color = if (isPlaying) liveRed else DragonTheme.textSecondary,
                                            fontSize = 10.5.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            }

                            Spacer(modifier = Modifier.height(5.dp))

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

                                // The line chip here follows the same visibility, index and
                                // wrap-around rules as in the compact row.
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

                                if (categoryTags.isNotEmpty()) {
                                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        // At most the first three category tags are shown. A tag
                                        // without a search query searches by its display name.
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

                // The visualizer is 20 dp tall in compact mode and 36 dp otherwise. It is tinted
                // with the same target color as the cover shadow.
                WaveFlowRhythmVisualizer(
                    isPlaying,
                    Modifier
                        .fillMaxWidth(0.92f)
                        .height((if (isCompactLandscape) 20 else 36).dp)
                        .padding(horizontal = 4.dp),
                    targetAmbientColor,
                    dragonCyan,
                    false
                )

                Spacer(modifier = Modifier.height(if (isCompactLandscape) 4.dp else 8.dp))

                // Playback controls
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The side and play button sizes shrink together in compact mode, 34 and 44 dp
                    // instead of 42 and 54 dp.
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

                    // The shadow comes before the clip so it stays visible around the circle. The
                    // gradient runs from the animated ambient color to the theme's secondary
                    // color.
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
                            // The tint follows the theme's own dark flag, giving a near-black icon
                            // on dark themes and a white one on light themes over the gradient.
                            val iconTint = if (DragonTheme.isDark) Color(0xFF070B12) else Color.White
                            // While buffering, a spinner takes the place of the icon, but the
                            // button stays clickable and still calls onTogglePlayPause.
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

                    // This does nothing when there is no current station.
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
                            tint = if (isFav) liveRed else DragonTheme.textSecondary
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
                    // The fill is a fixed fraction, 70% while playing and 15% otherwise. It shows
                    // play state, not a position in the stream.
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
                            Text(
                                text = selectedScenario,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = DragonTheme.textPrimary,
                                fontSize = 11.sp
                            )
                        }
                    }
                    item {
                        Surface(
                            onClick = onToggleRecording,
                            shape = RoundedCornerShape(8.dp),
                            color = if (isRecording) liveRed.copy(alpha = 0.16f) else DragonTheme.glassSurface
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Filled.FiberManualRecord,
                                    "Record",
                                    Modifier.size(12.dp),
                                    tint = if (isRecording) liveRed else DragonTheme.textSecondary
                                )
                                if (isRecording) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    // The timer uses minutes and seconds with no hour field: 125 s
                                    // shows "02:05" and 3725 s shows "62:05".
                                    Text(
                                        text = "%02d:%02d".format(recordingDurationSec / 60, recordingDurationSec % 60),
                                        color = liveRed,
                                        fontSize = 11.sp
                                    )
                                }
                            }
                        }
                    }
                    item {
                        Surface(
                            onClick = onOpenRecognition,
                            shape = RoundedCornerShape(8.dp),
                            color = DragonTheme.glassSurface
                        ) {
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
                                if (sleepTimerSec != null) {
                                    Spacer(modifier = Modifier.width(4.dp))
                                    // The sleep timer uses unpadded minutes: 1800 s shows "30:00"
                                    // and 65 s shows "1:05". A null value means no timer, which
                                    // hides the text and greys the icon.
                                    Text(
                                        text = "%d:%02d".format(sleepTimerSec / 60, sleepTimerSec % 60),
                                        color = DragonTheme.primary,
                                        fontSize = 11.sp
                                    )
                                }
                            }
                        }
                    }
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
                        // The header shows the full playlist size, not just the visible rows.
                        Text(
                            "频道流漫游 • ${playlist.size} 台",
                            color = DragonTheme.textSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // The list takes whatever height is left after the action row and header, and
                // shares listState with the auto-scroll effect above.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Rows are identified by position, and the current row is decided by index, so
                    // it always matches currentIndex, including after a reorder.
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
                                // The live dot appears only on the current row, and only while it
                                // is actually playing.
                                if (isCurrent && isPlaying) {
                                    Box(
                                        modifier = Modifier
                                            .size(6.dp)
                                            .clip(CircleShape)
                                            .background(liveRed)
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
            // The heart is the last child of the root Box, so it is drawn over both panels and
            // centered on the whole screen rather than on the cover.
            Icon(
                Icons.Filled.Favorite,
                null,
                Modifier.size(96.dp),
                tint = liveRed
            )
        }
    }
}
