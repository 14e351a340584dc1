/*
 * Returns a recognized song's id as an untyped value.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RecognizedSong

internal object LibrarySongIdSelector : (RecognizedSong) -> Any? {
    override fun invoke(song: RecognizedSong): Any? = song.id
}
