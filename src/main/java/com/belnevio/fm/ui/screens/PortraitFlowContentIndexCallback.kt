/*
 * Stateless two-int callback; invoke ignores both indices and does nothing.
 */
package com.belnevio.fm.ui.screens

private object PortraitFlowContentIndexCallback : Function2<Int, Int, Unit> {
  override fun invoke(from: Int, to: Int) {
  }
}
