/*
 * A callback that takes three strings and does nothing with them.
 */
package com.belnevio.fm.ui.screens

private object DrawerSheetIgnoreThreeStrings : (String, String, String) -> Unit {
    override fun invoke(first: String, second: String, third: String) {}
}
