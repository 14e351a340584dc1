/*
 * Fills a lazy list with one full-width clickable card per country, and because it implements the
 * scope function type an instance can be passed directly as a lazy list's content block. Each
 * card's click runs a CountryClickAction built from that country and both callbacks, and
 * CountryItemContent draws the card's body.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnevio.fm.ui.theme.DragonTheme

internal class CountryListContent(
    private val countries: List<CountryItem>,
    private val onSelectCountry: (String) -> Unit,
    private val onDismiss: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Items follow list order and have no key, so they are tracked by position, and an empty
        // list adds no rows.
        scope.items(countries) { country ->
            // Click handler is recreated only when the callbacks or the country change
            val onClick = remember(onSelectCountry, country, onDismiss) {
                CountryClickAction(
                    onSelectCountry = onSelectCountry,
                    country = country,
                    onDismiss = onDismiss
                )
            }
            // The card has 12 dp corners and takes its fill colour and its 1 dp border colour from
            // DragonTheme.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
                shape = RoundedCornerShape(12.dp),
                color = DragonTheme.glassSurface,
                border = BorderStroke(1.dp, DragonTheme.glassBorder)
            ) {
                CountryItemContent(country = country)
            }
        }
    }
}
