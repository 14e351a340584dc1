/*
 * Wraps one theme choice as a no-argument function that passes the stored ThemePreset to
 * MainViewModel.setTheme.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.ui.theme.ThemePreset
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class SetThemeAction(
    private val viewModel: MainViewModel,
    private val theme: ThemePreset
) : () -> Unit {
    override fun invoke() {
        viewModel.setTheme(theme)
    }
}
