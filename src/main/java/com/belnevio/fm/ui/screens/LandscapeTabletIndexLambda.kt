/*
 * Takes an index, ignores it and returns Unit without any effect.
 */
package com.belnevio.fm.ui.screens

private object LandscapeTabletIndexLambda : Function1<Int, Unit> {
    override fun invoke(index: Int) = Unit
}
