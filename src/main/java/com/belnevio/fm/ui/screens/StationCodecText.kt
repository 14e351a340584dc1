/*
 * Shows a station's codec string as a small bold label in the theme's cyan color.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.DragonCyan

@Composable
private fun StationCodecText(station: RadioStation) {
    // The codec text is shown unchanged at 9sp, with 4dp horizontal and 1dp vertical padding.
    Text(
        station.codec,
        fontSize = 9.sp,
        color = DragonCyan,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp)
    )
}
