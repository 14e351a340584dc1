/*
 * Renders one tappable row per scenario target inside a lazy list, highlighting targets that
 * already hold the given station. Because the class is a function of LazyListScope, it can be
 * passed wherever list content is expected, and invoke adds the items. Membership comes from one
 * of three sources: the favorite id set for the one special title, the title-keyed override map
 * for built-in targets, or the custom scenario with a matching id. Tapping a row passes the target
 * title to the toggle callback and shows a short toast.
 */
package com.belnevio.fm.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.DragonTheme

internal class AddToScenarioBottomSheetItemsBlock(
    private val allScenarioTargets: List<ScenarioTargetItem>,
    private val favoriteIds: Set<String>,
    private val station: RadioStation,
    private val customScenarios: List<CustomScenarioMode>,
    private val scenarioOverrides: Map<String, List<RadioStation>>,
    private val onToggleInScenario: (String) -> Unit,
    private val context: Context
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    // Item keys are target ids, so ids must be unique or the lazy list throws.
    scope.items(
        items = allScenarioTargets,
        key = { it.id }
    ) { target ->
      // Whether the station is already part of this target scenario
      val alreadyIn: Boolean = if (target.title == "我的收藏") favoriteIds.contains(station.id)
      else if (!target.isCustom) scenarioOverrides[target.title]?.any { it.id == station.id } ?: false
      else customScenarios.firstOrNull { it.id == target.id }?.stations?.any { it.id == station.id } ?: false
      // Member rows get the primary color at 65% alpha for the border and at 12% alpha for the
      // fill.
      val borderColor: Color = if (alreadyIn) DragonTheme.primary.copy(0.65f)
      else DragonTheme.glassBorder
      val bgColor: Color = if (alreadyIn) DragonTheme.primary.copy(0.12f)
      else DragonTheme.glassSurface
      // The toast text is chosen by alreadyIn from this composition, which is before the toggle.
      // The callback gets the title, not the id, even for custom targets.
      Surface(onClick = {
            onToggleInScenario.invoke(target.title)
            if (alreadyIn) Toast.makeText(context, "已从 ${target.title} 中移除", 0).show()
            else Toast.makeText(context,
          "已添加到 ${target.title}", 0).show()
          }
       , modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(12.dp), color = bgColor, border = BorderStroke(1.dp,
          borderColor)) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
          Text(text = target.title, modifier = Modifier.weight(1f))
          // The check mark is shown only for member rows and has no content description.
          if (alreadyIn) Icon(Icons.Default.Check, contentDescription = null)
        }
      }
    }
  }
}
