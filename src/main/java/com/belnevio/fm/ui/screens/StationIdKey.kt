/*
 * Key function for stations that returns each station's id as its key.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

internal object StationIdKey : (RadioStation) -> Any? {
    override fun invoke(item: RadioStation): Any? = item.id
}
