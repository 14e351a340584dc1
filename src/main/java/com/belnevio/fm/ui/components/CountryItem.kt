package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * A country in the picker: [name] is what the station directory searches by, [label] what is shown.
 */
data class CountryItem(val name: String, val label: String)

/**
 * Selects the country by its directory name, then closes the picker.
 */
internal class CountryClickAction(
    private val onSelectCountry: (String) -> Unit,
    private val country: CountryItem,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectCountry(country.name)
        onDismiss()
    }
}

@Composable
internal fun CountryItemContent(country: CountryItem) {
    Text(
        text = country.label,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        color = DragonTheme.textPrimary,
        fontSize = 14.sp
    )
}
