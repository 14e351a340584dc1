/*
 * A callback that takes two strings and does nothing with them.
 */
package com.belnevio.fm.ui.screens

private object DrawerSheetIgnoreTwoStrings : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {}
}
