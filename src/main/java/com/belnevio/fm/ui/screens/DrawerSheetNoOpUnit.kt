package com.belnevio.fm.ui.screens

/**
 * A callback that takes no arguments and does nothing when invoked.
 */
private object DrawerSheetNoOpUnit : () -> Unit {
    override fun invoke() {}
}
