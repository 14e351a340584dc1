/*
 * Stateless singleton callback whose invocation does nothing and returns Unit.
 */
package com.belnevio.fm.ui.screens

internal object NoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
