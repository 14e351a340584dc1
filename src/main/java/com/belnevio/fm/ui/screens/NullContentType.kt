/*
 * Function object that gives every tag item a null content type.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

private object NullContentType : (RealExploreTagItem) -> Nothing? {
    override fun invoke(item: RealExploreTagItem): Nothing? = null
}
