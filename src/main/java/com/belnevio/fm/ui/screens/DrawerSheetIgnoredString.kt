/*
 * A callback that takes a single string and does nothing with it.
 */
package com.belnevio.fm.ui.screens

private object DrawerSheetIgnoredString : (String) -> Unit {
    override fun invoke(value: String) {}
}
