/*
 * Draws the trailing icon of a list row at a fixed 22dp, with a caller-chosen tint and
 * description.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
internal fun MyListItemRowTrailingIcon(
    trailingIcon: ImageVector,
    trailingDescription: String,
    trailingTint: Color,
) {
    // The description is passed as the icon's content description for accessibility services.
    Icon(
        trailingIcon,
        trailingDescription,
        modifier = Modifier.size(22.dp),
        tint = trailingTint,
    )
}
