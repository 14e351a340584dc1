/*
 * Renders a vertical column of five rounded action buttons (favorite, recording, sleep timer,
 * studio and car mode) whose look follows the state passed in. The composable keeps no state
 * except a blink animation. Each tap goes straight to its callback, so the caller must update
 * isFavorite, isRecording or sleepTimerMinutes and recompose before anything changes. Four buttons
 * use the shared ActionButtonItem. The recording button is built inline because its background,
 * border and caption change while recording.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FiberManualRecord
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed

/**
 * recordingDurationSec is read only while isRecording is true. A null sleepTimerMinutes means no
 * timer is set, and any non-null value is shown as minutes. The caller's modifier comes before the
 * 12 dp end padding.
 */
@Composable
fun QuickDockActions(
    modifier: Modifier = Modifier,
    isFavorite: Boolean,
    isRecording: Boolean,
    recordingDurationSec: Int,
    sleepTimerMinutes: Int?,
    onToggleFavorite: () -> Unit,
    onToggleRecording: () -> Unit,
    onOpenSleepTimer: () -> Unit,
    onOpenStudio: () -> Unit,
    onOpenCarMode: () -> Unit
) {
    // Blinking animation for recording dot
    val infiniteTransition = rememberInfiniteTransition("rec_blink")
    // Alpha rises from 0.2 to 1.0 over 600 ms and then reverses, so one full blink takes 1.2 s.
    // The value reaches the screen only through the record icon tint while recording.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse
        ),
        label = "rec_alpha"
    )

    Column(
        modifier = modifier.padding(end = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // ── 1. 收藏 (Like) ──
        ActionButtonItem(
            icon = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            iconTint = if (isFavorite) LiveRed else DragonTheme.textPrimary,
            label = if (isFavorite) "已收藏" else "收藏",
            onClick = onToggleFavorite
        )

        // ── 2. 录音 (Recording: monospace timer below) ──
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // This box matches ActionButtonItem's 44 dp size, 14 dp corners and 1 dp border. While
            // recording, its fill and border switch to LiveRed at 22% and 60% alpha, which the
            // helper cannot do because it always uses the glass colors.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        if (isRecording) LiveRed.copy(alpha = 0.22f) else DragonTheme.glassSurface
                    )
                    .border(
                        1.dp, 
                        if (isRecording) LiveRed.copy(alpha = 0.6f) else DragonTheme.glassBorder,
                        RoundedCornerShape(14.dp)
                    )
                    .clickable(onClick = onToggleRecording),
                contentAlignment = Alignment.Center
            ) {
                // While recording, the dot's tint takes its alpha from the blink animation, so it
                // pulses. Otherwise it uses the plain primary text color.
                Icon(
                    imageVector = Icons.Outlined.FiberManualRecord,
                    contentDescription = "Record",
                    modifier = Modifier.size(20.dp),
                    tint = if (isRecording) LiveRed.copy(alpha = alpha) else DragonTheme.textPrimary
                )
            }
            
            // Monospace Timer or label
            if (isRecording) {
                // Splits the elapsed seconds for the mm:ss caption. For example, 125 s gives 2
                // minutes and 5 seconds, shown as 02:05.
                val mins = recordingDurationSec / 60
                val secs = recordingDurationSec % 60
                // %02d sets only a minimum width, so 6000 s widens the caption to 100:00. The
                // monospace font keeps the digits from shifting as they tick.
                Text(
                    text = String.format("%02d:%02d", mins, secs),
                    modifier = Modifier.padding(top = 3.dp),
                    color = LiveRed,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold
                )
            } else {
                // The 3 dp top padding equals the Spacer in ActionButtonItem, so this caption
                // lines up with the other labels.
                Text(
                    text = "录音",
                    modifier = Modifier.padding(top = 3.dp),
                    color = DragonTheme.textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // ── 3. 睡眠 (Sleep / Timer) ──
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The tint and caption both depend on whether sleepTimerMinutes is null. A value of 30
            // turns the icon to the primary color and labels it 30m.
            ActionButtonItem(
                icon = Icons.Outlined.Bedtime,
                iconTint = if (sleepTimerMinutes != null) DragonTheme.primary else DragonTheme.textPrimary,
                label = if (sleepTimerMinutes != null) "${sleepTimerMinutes}m" else "睡眠",
                onClick = onOpenSleepTimer
            )
        }

        // ── 4. 演播室 (Studio) ──
        ActionButtonItem(
            icon = Icons.Outlined.Tune,
            iconTint = DragonTheme.primary,
            label = "演播室",
            onClick = onOpenStudio
        )

        // ── 5. 车载 (Car Mode) ──
        ActionButtonItem(
            icon = Icons.Outlined.DirectionsCar,
            iconTint = DragonTheme.textPrimary,
            label = "车载",
            onClick = onOpenCarMode
        )
    }
}

/**
 * Draws one standard dock button: a 44 dp rounded glass tile with a 20 dp icon and a caption
 * below. The label is also the icon's content description, so the accessible name follows
 * state-dependent labels such as the favorite one.
 */
@Composable
private fun ActionButtonItem(
    icon: ImageVector,
    iconTint: Color,
    label: String,
    onClick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(DragonTheme.glassSurface)
                .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(14.dp))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = iconTint
            )
        }
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = label,
            color = DragonTheme.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
