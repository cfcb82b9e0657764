/*
 * Draws the inner content of a secondary action inside a row. The class keeps the icon and label
 * it was built with, and content() emits them into the caller's row in order: icon, then a small
 * gap, then text.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Contenido del botón secundario del Hero: icono opcional + etiqueta en
 *  blanco. Si no hay icono, solo se muestra la etiqueta. */
internal class HeroCardSecondaryContent(
    private val secondaryIcon: ImageVector?,
    private val secondaryLabel: String,
) {
    @Composable
    fun content(scope: RowScope) {
        // The private val lets the compiler smart-cast secondaryIcon to non-null inside this
        // branch.
        if (secondaryIcon != null) {
            Icon(
                imageVector = secondaryIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White,
            )
            // The gap is added only with the icon, so a label on its own is not pushed right by
            // 4dp.
            Spacer(Modifier.width(4.dp))
        }
        // The label is always drawn, at a fixed 13sp.
        Text(
            secondaryLabel,
            color = Color.White,
            fontSize = 13.sp,
        )
    }
}
