/*
 * Wraps the restore-defaults callback in a no-argument lambda that simply calls it.
 */
package com.belnevio.fm.ui.screens

private fun RestoreDefaultScenariosAction(onRestoreDefaultScenarios: () -> Unit): () -> Unit = {
    onRestoreDefaultScenarios()
}
