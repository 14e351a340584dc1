/*
 * A callback that takes a string list and does nothing with it.
 */
package com.belnevio.fm.ui.screens

private object DrawerSheetIgnoreStringList : (List<String>) -> Unit {
    override fun invoke(value: List<String>) {}
}
