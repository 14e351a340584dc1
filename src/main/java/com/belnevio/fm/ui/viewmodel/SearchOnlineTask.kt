/*
 * Runs one station search in stages and updates the view model's explore list after each stage. A
 * cached result is used first; otherwise local presets, then dedicated sources, then the
 * RadioBrowser API unless dedicated-only mode is set. Every stage's stations pass the exclusion
 * filter.
 */
package com.belnevio.fm.ui.viewmodel

import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.StreamSourceMode

// ─── 在线搜索 ─────────────────────────────────────────────

internal class SearchOnlineTask(
    private val query: String,
    private val viewModel: MainViewModel
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Trimming means " rock " and "rock" share one cache entry; an empty cached list is
        // ignored and the search runs again.
        val cacheKey = "query:${query.trim()}"
        viewModel.exploreStationCache[cacheKey]?.takeIf { it.isNotEmpty() }?.let {
            viewModel._exploreStations.value = it
            viewModel._isSearching.value = false
            return
        }

        viewModel._isSearching.value = true

        // 1. 本地预设库搜索
        val isDomesticOnly = viewModel.exclusionManager.isDomesticOnly.value
        val presets = viewModel.exclusionManager.filterStations(PresetsData.findStationsByKeyword(query))
        // The list is replaced at once, so an earlier search or tag never stays mixed in. The
        // spinner stops as soon as any results can be shown, while the later steps keep adding to
        // the list.
        viewModel._exploreStations.value = presets
        if (presets.isNotEmpty()) {
            viewModel._isSearching.value = false
        }

        // 2. 专用流源搜索
        val currentProvince = viewModel._userSelectedProvince.value ?: viewModel._detectedProvince.value
        // A province the user selected takes precedence over the detected one.
        val dedicatedHits = DedicatedSourceManager.searchDedicatedStations(query, currentProvince)
        if (dedicatedHits.isNotEmpty()) {
            // Merges into the current list, which at this point holds only the preset results.
            val merged = DedicatedSourceManager.mergeWithDedicatedStations(viewModel._exploreStations.value, dedicatedHits)
            viewModel._exploreStations.value = viewModel.exclusionManager.filterStations(merged)
            viewModel._isSearching.value = false
        }

        val sourceMode = DedicatedSourceManager.currentSourceMode
        // In dedicated-only mode the API is never called, and the preset and dedicated results are
        // cached as they are.
        if (sourceMode == StreamSourceMode.DEDICATED_ONLY) {
            finishSearch(cacheKey)
            return
        }

        // 3. RadioBrowser API
        val apiResult = viewModel.api.searchStations(query, isDomesticOnly, 100)
        if (apiResult.isSuccess) {
            val apiStations = viewModel.exclusionManager.filterStations(apiResult.getOrThrow())
            // Earlier results keep their place, and an API station whose id is already listed is
            // dropped.
            val newAll = (viewModel._exploreStations.value + apiStations).distinctBy { it.id }
            // Dedicated hits are merged again after the API results are appended.
            val final = if (dedicatedHits.isNotEmpty()) DedicatedSourceManager.mergeWithDedicatedStations(newAll, dedicatedHits) else newAll
            // An empty combined result leaves the list unchanged and is not cached.
            if (final.isNotEmpty()) {
                viewModel._exploreStations.value = final
                viewModel.exploreStationCache[cacheKey] = final
            }
        }

        if (apiResult.isFailure && viewModel._exploreStations.value.isEmpty()) {
            viewModel._exploreStations.value = emptyList()
        }

        finishSearch(cacheKey)
    }

    /**
     * Caches only a non-empty list, so a later search with the same key runs again, and clears the
     * spinner in every case.
     */
    private fun finishSearch(cacheKey: String) {
        if (viewModel._exploreStations.value.isNotEmpty()) {
            viewModel.exploreStationCache[cacheKey] = viewModel._exploreStations.value
        }
        viewModel._isSearching.value = false
    }
}
