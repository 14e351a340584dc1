package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

// Click handler for a city row: reports the currently selected province together with the city.
internal fun CityPickerSelectCity(
    city: String,
    selectedProvince: MutableState<String>,
    onSelect: (province: String, city: String) -> Unit,
): () -> Unit = {
    onSelect(selectedProvince.value, city)
}
