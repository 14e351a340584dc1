/*
 * A single shared no-argument action that does nothing when invoked.
 */
package com.belnevio.fm.ui.components

internal object NoOpAction : () -> Unit {
  override fun invoke() {
  }
}
