/*
 * Jumps a pager straight to a page without animation, suspending until done.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPageAction(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
