/*
 * Models update-check states as a sealed hierarchy: idle and checking are stateless objects, while
 * the three outcome classes carry a manual flag defaulting to false.
 */
package com.belnevio.fm.data.model

sealed class UpdateCheckResult {
    object Idle : UpdateCheckResult()
    object Checking : UpdateCheckResult()
    data class UpToDate(val currentVersion: String, val isManual: Boolean = false) : UpdateCheckResult()
    data class HasUpdate(val info: AppUpdateInfo, val isManual: Boolean = false) : UpdateCheckResult()
    data class Error(val message: String, val isManual: Boolean = false) : UpdateCheckResult()
}
