/*
 * Shows a modal bottom sheet for adding one radio station to listening scenarios, removing it from
 * them, or creating a new scenario that holds it. Custom scenarios come first, then a fixed set of
 * built-in ones, and they share one scrolling list of rows. Each row's checked state is read from
 * the caller's favoriteIds, customScenarios and scenarioOverrides, so a tap only reports the
 * target through onToggleInScenario and waits for new inputs. Only the create form's open flag,
 * title and chosen icon key are kept locally, and they are handed to onCreateScenarioWithStation
 * when the user confirms.
 */
package com.belnevio.fm.ui.components

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.LocalCafe
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.NearMe
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * 将电台添加到场景
 * 可创建新场景或添加到已有场景
 *
 * @param station 要添加的电台
 * @param customScenarios 用户自定义场景列表
 * @param scenarioOverrides 场景覆盖映射（含内置场景的电台信息）
 * @param onCreateScenarioWithStation 创建场景并添加电台的回调 (场景名, 图标key)
 * @param onDismiss 关闭回调
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddToScenarioBottomSheet(
    station: RadioStation,
    customScenarios: List<CustomScenarioMode>,
    scenarioOverrides: Map<String, List<RadioStation>>,
    favoriteIds: Set<String>,
    onToggleInScenario: (scenarioId: String) -> Unit,
    onCreateScenarioWithStation: (title: String, iconKey: String) -> Unit,
    onDismiss: () -> Unit
) {
    // The context is captured once so the click lambdas below can show toasts, which need a
    // Context and cannot read composition locals themselves.
    val context = LocalContext.current
    // With skipPartiallyExpanded set, the sheet has no half-open stop and opens straight to full
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val configuration = LocalConfiguration.current
    // The cap is 82% of the screen height in dp, so an 800dp-tall screen gives 656dp. It is
    // applied through heightIn on the outer column so that a long scenario list scrolls inside the
    // sheet and does not push it past the screen.
    val maxSheetHeight = (configuration.screenHeightDp * 0.82f).dp
    // The three form fields use remember, so they survive recomposition but reset whenever the
    // sheet leaves composition and is shown again.
    var isCreatingNew by remember { mutableStateOf(false) }
    var newScenarioTitle by remember { mutableStateOf("") }
    // The "music" default matches the first key in the icon picker, so that icon is already
    // highlighted the first time the form opens.
    var selectedIconKey by remember { mutableStateOf("music") }

    // The built-in rows are rebuilt on every recomposition. Each count is the size of the
    // scenarioOverrides entry under a Chinese key, or a fixed fallback when there is no entry.
    // With no "晚间助眠" entry that row shows 8, and with a three-station entry it shows 3. The
    // favourites count is simply favoriteIds.size. These keys must match the overrideKey mapping
    // in the list below, or a row's count and its tick would read different entries. Built-ins
    // pass no isCustom, so they take the constructor's default.
    val builtInScenarios = listOf(
        ScenarioTargetItem("builtin_fav", "我的收藏", Icons.Outlined.Star, favoriteIds.size),
        ScenarioTargetItem(
            "builtin_featured",
            "精选推荐",
            Icons.Outlined.AutoAwesome,
            scenarioOverrides["精选推荐"]?.size ?: 18
        ),
        ScenarioTargetItem(
            "builtin_commute",
            "潮流通勤",
            Icons.Outlined.MusicNote,
            scenarioOverrides["潮流通勤"]?.size ?: 12
        ),
        ScenarioTargetItem(
            "builtin_traffic",
            "路况交通",
            Icons.Outlined.DirectionsCar,
            scenarioOverrides["路况交通"]?.size ?: 10
        ),
        ScenarioTargetItem(
            "builtin_sleep",
            "晚间助眠",
            Icons.Outlined.Bedtime,
            scenarioOverrides["晚间助眠"]?.size ?: 8
        ),
        ScenarioTargetItem(
            "builtin_focus",
            "咖啡专注",
            Icons.Outlined.LocalCafe,
            scenarioOverrides["咖啡专注"]?.size ?: 8
        ),
        ScenarioTargetItem(
            "builtin_news",
            "实时新闻",
            Icons.Outlined.Mic,
            scenarioOverrides["实时新闻"]?.size ?: 10
        ),
        ScenarioTargetItem(
            "builtin_classic",
            "华语经典",
            Icons.Outlined.MusicNote,
            scenarioOverrides["华语经典"]?.size ?: 12
        ),
        ScenarioTargetItem(
            "builtin_rock",
            "摇滚动感",
            Icons.Outlined.Speed,
            scenarioOverrides["摇滚流行"]?.size ?: 10
        ),
        ScenarioTargetItem(
            "builtin_world",
            "环球视界",
            Icons.Outlined.Public,
            scenarioOverrides["环球视界"]?.size ?: 10
        ),
        ScenarioTargetItem(
            "builtin_local",
            "本地广播",
            Icons.Outlined.NearMe,
            scenarioOverrides["本地电台"]?.size ?: 8
        )
    )

    // Custom scenarios are listed before the built-ins. Every id becomes a lazy-list key, so
    // custom ids must not collide with the "builtin_" ids, because Compose's lazy list rejects
    // duplicate keys.
    val allScenarios: List<ScenarioTargetItem> = customScenarios.map {
        ScenarioTargetItem(it.id, it.title, it.iconVector, it.stations.size, isCustom = true)
    } + builtInScenarios

    // Swiping the sheet down or tapping the scrim calls onDismiss, and so does the close button.
    // Closing the sheet is therefore left to whatever owns onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = DragonTheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The two padding calls add up: 20dp on each side, then a further 28dp at the bottom,
        // inside the height cap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxSheetHeight)
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp)
        ) {
            // 标题
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight gives this row all the width the 32dp close button does not use, so a
                // long station name is cut short with an ellipsis and does not push the button off
                // screen.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.weight(1f)
                ) {
                    // 电台封面 / Favicon
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(DragonTheme.surfaceVariant),
                        contentAlignment = Alignment.Center
                    ) {
                        // A favicon that is null, empty or only whitespace falls back to the
                        // tinted radio icon. Any other value is passed to Coil as the image model
                        // and cropped to fill the 44dp rounded box.
                        if (!station.favicon.isNullOrBlank()) {
                            AsyncImage(
                                model = station.favicon,
                                contentDescription = station.name,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            Icon(
                                Icons.Outlined.Radio,
                                contentDescription = null,
                                tint = DragonTheme.primary,
                                modifier = Modifier.size(22.dp)
                            )
                        }
                    }

                    Spacer(Modifier.width(12.dp))

                    Column {
                        // The station name is kept to one line so the header height stays fixed
                        // for long names.
                        Text(
                            text = station.name,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = DragonTheme.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = "选择要收录此电台的收听场景",
                            fontSize = 12.sp,
                            color = DragonTheme.textSecondary
                        )
                    }
                }

                // The close button calls the same onDismiss as swipe dismissal, so both ways out
                // behave the same.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        tint = DragonTheme.textSecondary,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            Spacer(Modifier.height(14.dp))

            // 新建场景按钮
            Surface(
                onClick = { isCreatingNew = !isCreatingNew },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                color = DragonTheme.primary.copy(alpha = if (isCreatingNew) 0.16f else 0.08f),
                border = BorderStroke(
                    1.dp,
                    DragonTheme.primary.copy(alpha = if (isCreatingNew) 0.8f else 0.35f)
                )
            ) {
                // The surface around this row flips isCreatingNew on each tap. Its fill and border
                // alpha rise from 0.08 and 0.35 to 0.16 and 0.8 while the form is open.
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The plus becomes a close mark while the form is open, which shows that a
                    // second tap collapses it.
                    Icon(
                        if (isCreatingNew) Icons.Default.Close else Icons.Default.Add,
                        contentDescription = null,
                        tint = DragonTheme.primary,
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "新建场景",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = DragonTheme.primary
                    )
                }
            }

            // 新建场景表单
            AnimatedVisibility(
                visible = isCreatingNew,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                // These keys, not the vectors, are what reaches onCreateScenarioWithStation as
                // iconKey. The list is declared inside AnimatedVisibility, so it is only built
                // while the form is shown or animating.
                val builtInIcons = listOf(
                    "music" to Icons.Outlined.MusicNote,
                    "commute" to Icons.Outlined.DirectionsCar,
                    "coffee" to Icons.Outlined.LocalCafe,
                    "sleep" to Icons.Outlined.Bedtime,
                    "mic" to Icons.Outlined.Mic,
                    "speed" to Icons.Outlined.Speed,
                    "global" to Icons.Outlined.Public,
                    "focus" to Icons.Outlined.AutoAwesome,
                    "featured" to Icons.Outlined.Star,
                    "local" to Icons.Outlined.NearMe
                )

                // The clip comes before the background so the fill takes the rounded shape. The
                // last padding comes after it, so it acts as inner spacing.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(DragonTheme.surfaceVariant)
                        .padding(14.dp)
                ) {
                    Text(
                        "为此电台创建新场景",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = DragonTheme.textSecondary
                    )

                    Spacer(Modifier.height(10.dp))

                    // 图标选择
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each key renders as a 36dp circle. Because the selection is a single
                        // state value, tapping one icon moves the highlight there and clears it
                        // from the previous one.
                        builtInIcons.forEach { (key, vec) ->
                            val isSel = selectedIconKey == key
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (isSel) DragonTheme.primary.copy(alpha = 0.2f)
                                        else Color.Transparent
                                    )
                                    .clickable { selectedIconKey = key },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    vec,
                                    contentDescription = null,
                                    tint = if (isSel) DragonTheme.primary else DragonTheme.textSecondary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(10.dp))

                    // 标题输入
                    OutlinedTextField(
                        value = newScenarioTitle,
                        onValueChange = { newScenarioTitle = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("场景名称", fontSize = 13.sp) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = DragonTheme.primary,
                            unfocusedBorderColor = DragonTheme.primary.copy(alpha = 0.2f),
                            cursorColor = DragonTheme.primary,
                            focusedTextColor = DragonTheme.textPrimary,
                            unfocusedTextColor = DragonTheme.textPrimary,
                            focusedPlaceholderColor = DragonTheme.textSecondary.copy(alpha = 0.6f),
                            unfocusedPlaceholderColor = DragonTheme.textSecondary.copy(alpha = 0.6f)
                        )
                    )

                    Spacer(Modifier.height(10.dp))

                    // The button is disabled while the title is blank, and onClick checks again
                    // before calling back. The title is trimmed, so "  Jazz " is passed as "Jazz".
                    // After the callback the form collapses and the title is cleared, but
                    // selectedIconKey is kept, so the next new scenario starts with the last icon
                    // picked.
                    Button(
                        onClick = {
                            if (newScenarioTitle.isNotBlank()) {
                                onCreateScenarioWithStation(newScenarioTitle.trim(), selectedIconKey)
                                // The toast appears as soon as the callback returns. The new
                                // scenario's row appears only once the caller passes an updated
                                // customScenarios.
                                Toast.makeText(context, "场景已创建", Toast.LENGTH_SHORT).show()
                                isCreatingNew = false
                                newScenarioTitle = ""
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = DragonTheme.primary,
                            disabledContainerColor = DragonTheme.primary.copy(alpha = 0.3f)
                        ),
                        enabled = newScenarioTitle.isNotBlank()
                    ) {
                        Text("创建并收录", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            // This spacing stays below the create button whether the form is open or collapsed, so
            // the list heading does not jump when the form animates.
            Spacer(Modifier.height(14.dp))

            Text(
                "所有收听场景",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = DragonTheme.textSecondary,
                modifier = Modifier.padding(start = 2.dp, bottom = 8.dp)
            )

            // The list takes the height left under the 82% cap and scrolls within it, so the
            // header and create form stay in place above it.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying rows by scenario id lets Compose keep each row's identity when custom
                // scenarios are added or removed ahead of the built-ins.
                items(items = allScenarios, key = { it.id }) { scenario ->
                    val isFavoriteScenario = scenario.id == "builtin_fav"
                    // Checked state is recomputed from the inputs on every recomposition, and no
                    // local toggle state is kept. The tick only moves after the caller passes
                    // updated favoriteIds, customScenarios or scenarioOverrides.
                    // Built-in ids are matched by stripping "builtin_" and mapping the rest to the
                    // Chinese keys used in scenarioOverrides. An unmatched suffix is used as the key
                    // itself. "rock" and "local" map to the studio sheet's keys "摇滚流行" and "本地电台"
                    // though the rows are titled "摇滚动感" and "本地广播", as in the count lookup above.
                    val overrideKey = scenario.id.removePrefix("builtin_").let { key ->
                        when (key) {
                            "fav" -> "_my_collect"
                            "commute", "潮流通勤" -> "潮流通勤"
                            "traffic" -> "路况交通"
                            "sleep" -> "晚间助眠"
                            "focus", "咖啡专注" -> "咖啡专注"
                            "news" -> "实时新闻"
                            "classic" -> "华语经典"
                            "rock" -> "摇滚流行"
                            "world" -> "环球视界"
                            "local" -> "本地电台"
                            "featured" -> "精选推荐"
                            else -> key
                        }
                    }
                    // The tick is found in one of three ways: the favourites row checks the
                    // station id against favoriteIds, a custom row looks inside its own scenario,
                    // and a built-in row looks inside its overrideKey entry.
                    val checked = if (isFavoriteScenario) {
                        favoriteIds.contains(station.id)
                    } else if (scenario.isCustom) {
                        // The row is checked only if the custom scenario with this row's id holds
                        // a station with the same id. A station with that id in a different custom
                        // scenario does not count.
                        customScenarios.any { it.id == scenario.id && it.stations.any { item -> item.id == station.id } }
                    } else {
                        // If there is no entry for the key, the `== true` check turns the null into
                        // false, so the row shows as unchecked.
                        scenarioOverrides[overrideKey]?.any { it.id == station.id } == true
                    }

                    // The border, fill, label and icon colours below all follow the same checked
                    // flag, so a row switches its whole look at once when new inputs arrive.
                    val borderColor = when {
                        checked -> DragonTheme.primary
                        else -> DragonTheme.textSecondary.copy(alpha = 0.22f)
                    }
                    val backgroundColor = when {
                        checked -> DragonTheme.primary.copy(alpha = 0.12f)
                        else -> DragonTheme.surfaceVariant
                    }
                    val labelColor = when {
                        checked -> DragonTheme.textPrimary
                        else -> DragonTheme.textSecondary
                    }
                    val iconTint = when {
                        checked -> DragonTheme.primary
                        else -> DragonTheme.textSecondary
                    }

                    // The argument depends on the row type. A custom row with id "abc" sends
                    // "abc", the favourites row sends its title "我的收藏", and "builtin_traffic"
                    // sends "路况交通".
                    Surface(
                        onClick = {
                            // The view model finds custom scenarios by id, favourites by title and
                            // built-in ones by their override key.
                            onToggleInScenario(if (scenario.isCustom) scenario.id else if (isFavoriteScenario) scenario.title else overrideKey)
                            if (scenario.isCustom) {
                                // Only custom rows show a toast. Its text uses the checked value
                                // from before the tap, so tapping a ticked row reports a removal
                                // and tapping an unticked row reports an addition.
                                Toast.makeText(
                                    context,
                                    if (checked) "已从「${scenario.title}」移除" else "已加入「${scenario.title}」",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        },
                        shape = RoundedCornerShape(16.dp),
                        color = backgroundColor,
                        border = BorderStroke(1.dp, borderColor),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(DragonTheme.primary.copy(alpha = 0.12f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    scenario.iconVector,
                                    contentDescription = null,
                                    tint = iconTint,
                                    modifier = Modifier.size(16.dp)
                                )
                            }

                            Spacer(Modifier.width(10.dp))

                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    scenario.title,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = labelColor
                                )
                                // For built-in rows this count can be the fixed fallback from
                                // builtInScenarios, not a real station count, whenever
                                // scenarioOverrides has no entry for the row.
                                Text(
                                    text = "${scenario.stationCount} 个电台",
                                    fontSize = 11.sp,
                                    color = labelColor.copy(alpha = if (checked) 0.95f else 0.9f)
                                )
                            }

                            // The circle is filled with the primary colour and gets a solid border
                            // when checked. Otherwise it is transparent with a faint outline.
                            Box(
                                modifier = Modifier
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(if (checked) DragonTheme.primary else Color.Transparent)
                                    .border(
                                        width = 1.dp,
                                        color = if (checked) DragonTheme.primary else DragonTheme.textSecondary.copy(
                                            alpha = 0.35f
                                        ),
                                        shape = CircleShape
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // The check mark is drawn only for checked rows, tinted with the
                                // surface colour so it stands out against the filled circle.
                                if (checked) {
                                    Icon(
                                        Icons.Default.Check,
                                        contentDescription = null,
                                        tint = DragonTheme.surface,
                                        modifier = Modifier.size(14.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
