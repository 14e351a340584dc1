/*
 * Callback that shows the stream source dialog by setting its shared flag to true.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenStreamSourceDialog(
    private val showStreamSourceDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStreamSourceDialog.value = true
    }
}
