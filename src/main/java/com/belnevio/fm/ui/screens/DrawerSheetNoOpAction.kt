/*
 * A callback that takes no arguments and does nothing when invoked.
 */
package com.belnevio.fm.ui.screens

private object DrawerSheetNoOpAction : () -> Unit {
    override fun invoke() {}
}
