package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

// Shared composable lambdas used by the music recognition dialog.
object ComposableSingletonsMusicRecognitionDialog {

    /**
     * Kept in this object so every composition reuses one instance. The wrapped
     * musicRecognitionDialogCloseIcon block takes no receiver.
     */
    internal val closeIcon = composableLambdaInstance(
        -2119103977,
        false,
        musicRecognitionDialogCloseIcon
    )

    /**
     * Unlike closeIcon, this and the next three take a RowScope receiver, so they only fit row
     * content slots such as button bodies. They stay composable lambdas: a cast to Function3 fails,
     * as a composable lambda instance counts as a two-argument function.
     */
    internal val copySongNameButtonContent = composableLambdaInstance(
        1198296754,
        false,
        musicRecognitionDialogCopySongNameButtonContent
    )

    internal val setAsCurrentTrackButtonContent = composableLambdaInstance(
        -355831909,
        false,
        musicRecognitionDialogSetAsCurrentTrackButtonContent
    )

    internal val searchOnPlatformButtonContent = composableLambdaInstance(
        2123067023,
        false,
        musicRecognitionDialogSearchOnPlatformButtonContent
    )

    internal val reRecognizeButtonContent = composableLambdaInstance(
        -1781893128,
        false,
        musicRecognitionDialogReRecognizeButtonContent
    )

    /**
     * The icon is 15.dp with a 6.dp gap before the label. Its null content description leaves the
     * text as the only accessible label.
     */
    internal val noMatchTryAgainButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null, Modifier.size(15.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text(
            text = "\u518D\u6B21\u5C1D\u8BD5",
            color = Color.White,
            fontSize = 12.5.sp
        )
    }

    /**
     * Icon and label both take the theme's primary text colour rather than fixed white.
     */
    internal val switchToMicrophoneButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Mic, null, Modifier.size(15.dp), tint = DragonTheme.textPrimary)
        Spacer(Modifier.width(6.dp))
        Text(
            text = "\u5207\u4E3A\u9EA6\u514B\u98CE\u8BC6\u522B",
            color = DragonTheme.textPrimary,
            fontSize = 12.sp
        )
    }

    /**
     * Same layout as noMatchTryAgainButtonContent but with a 13.sp label, so keep the two in step
     * when changing size or spacing.
     */
    internal val errorRetryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null, Modifier.size(15.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text(
            text = "\u91CD\u8BD5",
            color = Color.White,
            fontSize = 13.sp
        )
    }
}
