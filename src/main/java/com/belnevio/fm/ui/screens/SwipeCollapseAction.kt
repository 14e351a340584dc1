/*
 * When a swipe is released, this reveals the row's action if it is past half of maxSwipePx to the
 * left. Otherwise it collapses the row and animates the offset back to zero.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeCollapseAction(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val maxSwipePx: Float,
    private val onReveal: () -> Unit,
    private val onCollapse: () -> Unit,
    private val coroutineScope: CoroutineScope
) : Function0<Unit> {
override fun invoke() {
                        // With maxSwipePx 200, an offset of -120 reveals and -80 collapses.
                        if (offsetX.value < -maxSwipePx / 2) {
                            onReveal()
                        } else {
                            onCollapse()
                            coroutineScope.launch { offsetX.animateTo(0f) }
                        }
                    }
}
