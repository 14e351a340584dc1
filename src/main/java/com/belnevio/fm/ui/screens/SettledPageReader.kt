/*
 * Supplier that reads the pager's settled page each time it is invoked.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.pager.PagerState

private class SettledPageReader(
  private val pagerState: PagerState,
) : Function0<Int> {
  override fun invoke(): Int = pagerState.settledPage
}
