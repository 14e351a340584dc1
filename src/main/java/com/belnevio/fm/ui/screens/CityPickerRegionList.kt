/*
 * Adds one row per province from ChinaRegionData to a lazy list and highlights the row whose
 * province equals the shared selectedProvince state. A tap writes that state, which recomposes the
 * rows so the highlight moves, and CityPickerSelectCity later reads the same value when a city is
 * chosen.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.ChinaRegionData
import com.belnevio.fm.ui.theme.DragonTheme

// Province list of the city picker; tapping a row selects that province.
internal fun LazyListScope.CityPickerRegionList(
    selectedProvince: MutableState<String>,
) {
    val regions = ChinaRegionData.getAllRegions()
    // No key is given, so rows are identified by their position in the regions list.
    items(regions) { region ->
        val isSelected = region.province == selectedProvince.value
        // Selection is plain string equality on province names; a name matching nothing leaves
        // every row unhighlighted.
        Surface(
            modifier = Modifier.fillMaxWidth().clickable {
                // Tapping the already selected province writes the same value again, so nothing
                // visibly changes.
                selectedProvince.value = region.province
            },
            shape = RoundedCornerShape(6.dp),
            color = if (isSelected) DragonTheme.primary.copy(alpha = 0.2f) else Color.Transparent,
        ) {
            Text(
                region.province,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 7.dp),
                color = if (isSelected) DragonTheme.primary else DragonTheme.textPrimary,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
