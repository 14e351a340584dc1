/*
 * Shows the offered version name, prefixed with "v", as small bold text in the theme's primary
 * color.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.AppUpdateInfo
import com.belnevio.fm.ui.theme.DragonTheme

@Composable
internal fun AppUpdateVersionText(updateInfo: AppUpdateInfo) {
  // Example: a versionName of 2.3.1 is displayed as v2.3.1.
  Text(
    text = "v${updateInfo.versionName}",
    modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
    color = DragonTheme.primary,
    fontSize = 12.sp,
    fontWeight = FontWeight.Bold
  )
}
