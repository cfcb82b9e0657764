/*
 * Shows a series synopsis in a lazy list, cut to four lines with an ellipsis until it is tapped.
 * The expanded flag is a MutableState owned by the caller, so it survives recomposition and can be
 * reset elsewhere.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.ui.theme.textSecondary

/** Synopsis; tapping it expands or collapses the text. */
internal class PlotText(
    private val series: Series,
    private val plotExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Int.MAX_VALUE removes the line cap, and each tap flips the flag, so a second tap
        // collapses the text to four lines.
        Text(
            series.plot,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { plotExpanded.value = !plotExpanded.value }
                .padding(horizontal = 16.dp, vertical = 6.dp),
            color = textSecondary,
            fontSize = 13.sp,
            maxLines = if (plotExpanded.value) Int.MAX_VALUE else 4,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
