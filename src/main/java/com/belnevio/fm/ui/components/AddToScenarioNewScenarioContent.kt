/*
 * Renders the form for making a new listening scenario: a single-line title field, a row of ten
 * icon choices and a create button. All state lives in MutableState objects the caller passes in,
 * so the field and icon row write into them and the button reads them back. On press, the button
 * checks the title and uses isCreatingNew as a one-way latch against repeat presses. It then hands
 * the title and icon key to onCreateScenarioWithStation, shows a toast and clears the title.
 */
package com.belnevio.fm.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Coffee
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.DirectionsRun
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Laptop
import androidx.compose.material.icons.outlined.LocalDrink
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Pets
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * The AnimatedVisibilityScope receiver is not used in the body; it only limits where this can be
 * called.
 */
@Composable
fun AnimatedVisibilityScope.AddToScenarioNewScenarioContent(
    newScenarioTitle: MutableState<String>,
    selectedIconKey: MutableState<String>,
    context: Context,
    onCreateScenarioWithStation: (String, String) -> Unit,
    isCreatingNew: MutableState<Boolean>
) {
    // Clip comes before background so the glass fill takes the rounded shape; the final padding
    // insets the content inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(DragonTheme.glassSurface)
            .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("新建个性化收听场景", color = DragonTheme.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)

        OutlinedTextField(
            value = newScenarioTitle.value,
            onValueChange = { newScenarioTitle.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("例如：超长DJ放松、午后小憩...") },
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = DragonTheme.primary,
                unfocusedBorderColor = DragonTheme.glassBorder
            )
        )

        Text("选择场景专属线条图标：", color = DragonTheme.textSecondary, fontSize = 11.5.sp)
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each key is compared with selectedIconKey by exact, case-sensitive string match, so
            // a stored key outside this list highlights no box.
            items(listOf("Work", "Moon", "Coffee", "Map", "Plane", "Beer", "Cat", "Book", "Sun", "Run")) { iconKey ->
                val isSelected = selectedIconKey.value == iconKey
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (isSelected) DragonTheme.primary.copy(alpha = 0.15f) else Color.Transparent)
                        .clickable { selectedIconKey.value = iconKey }
                        .border(
                            width = if (isSelected) 1.5.dp else 1.dp,
                            color = if (isSelected) DragonTheme.primary else DragonTheme.glassBorder,
                            shape = RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Nine keys have their own branch; "Run" falls into else and gets
                    // DirectionsRun, as would any key added to the list without a branch.
                    val vector = when (iconKey) {
                        "Work" -> Icons.Outlined.Laptop
                        "Moon" -> Icons.Outlined.DarkMode
                        "Coffee" -> Icons.Outlined.Coffee
                        "Map" -> Icons.Outlined.Map
                        "Plane" -> Icons.Outlined.Flight
                        "Beer" -> Icons.Outlined.LocalDrink
                        "Cat" -> Icons.Outlined.Pets
                        "Book" -> Icons.Outlined.MenuBook
                        "Sun" -> Icons.Outlined.WbSunny
                        else -> Icons.Outlined.DirectionsRun
                    }
                    Icon(vector, contentDescription = null, tint = if (isSelected) DragonTheme.primary else DragonTheme.textSecondary, modifier = Modifier.size(18.dp))
                }
            }
        }

        Button(
            onClick = {
                val title = newScenarioTitle.value
                if (title.isNotEmpty()) {
                    // This composable sets the flag but never clears it, so while it stays true
                    // every later press returns here without doing anything.
                    if (isCreatingNew.value) return@Button
                    isCreatingNew.value = true
                    // The success toast below is shown right after this call returns and does not
                    // depend on any result from it.
                    onCreateScenarioWithStation(title, selectedIconKey.value)
                    Toast.makeText(context, "已成功创建场景「$title」并归纳", Toast.LENGTH_SHORT).show()
                    // Only the text is reset; selectedIconKey keeps the last chosen icon.
                    newScenarioTitle.value = ""
                } else {
                    // The empty check runs before the latch, so an empty title shows this prompt
                    // even while the flag is true.
                    Toast.makeText(context, "请输入场景标题", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = DragonTheme.primary)
        ) {
            Text("创建场景并加入收听", fontWeight = FontWeight.Bold, fontSize = 13.sp)
        }
    }
}
