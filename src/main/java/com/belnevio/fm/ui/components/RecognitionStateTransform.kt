/*
 * Supplies the transition used when content keyed on RecognitionState is swapped, with the
 * incoming content fading in while the outgoing content fades out.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

import com.belnevio.fm.data.model.RecognitionState

internal object RecognitionStateTransform :
    Function1<AnimatedContentTransitionScope<RecognitionState>, ContentTransform> {
    override fun invoke(
        transitionScope: AnimatedContentTransitionScope<RecognitionState>
    ): ContentTransform {
        // The fade-in lasts 220 ms and the fade-out 180 ms, so the old content is gone 40 ms
        // before the new content is fully visible. The scope argument is never read.
        return fadeIn(animationSpec = tween(220)) togetherWith fadeOut(animationSpec = tween(180))
    }
}
