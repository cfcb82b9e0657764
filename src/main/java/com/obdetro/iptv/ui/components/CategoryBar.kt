/*
 * Draws the category picker: a scrolling row of pills followed by a button that opens a searchable
 * dialog of the same categories with their item counts. withVirtualCategories puts the All and
 * Favorites entries, with empty names, in front of the provider's list. categoryLabel then
 * supplies a localized text for those entries, and both the pills and the dialog show and search
 * that text. Selection state lives with the caller, which passes selectedId down and receives ids
 * through onSelect. Only whether the dialog is open and the dialog's search text are kept here.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.data.model.CategoryIds
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite
import com.obdetro.iptv.util.normalizedForSearch

/** Puts the virtual "All" and "Favorites" categories, with their counts, before the provider's. */
fun List<Category>.withVirtualCategories(allCount: Int, favoritesCount: Int): List<Category> =
    listOf(
        Category(CategoryIds.ALL, "", allCount),
        Category(CategoryIds.FAVORITES, "", favoritesCount),
    ) + this

/** Localized names for the virtual categories; any other category shows its own name. */
@Composable
fun categoryLabel(category: Category): String = when (category.id) {
    // withVirtualCategories creates ALL and FAVORITES with an empty name. Without these branches,
    // their pills and dialog rows would show blank text.
    CategoryIds.ALL -> stringResource(R.string.cat_all)
    CategoryIds.FAVORITES -> stringResource(R.string.cat_favorites)
    // OTHER is not added by withVirtualCategories, but any list that includes it still gets the
    // localized label in place of its stored name.
    CategoryIds.OTHER -> stringResource(R.string.cat_other)
    else -> category.name
}

/**
 * A stateless pill. The caller decides whether it is selected and what a tap does.
 */
@Composable
fun CategoryPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // A 50 percent corner radius gives fully rounded ends. The same shape is passed to clip and to
    // border so that the fill and the outline line up.
    val shape = RoundedCornerShape(50)
    // Order matters here: clip comes before background so the fill is rounded, and clickable comes
    // before padding so the padded area is part of the tap target.
    Box(
        Modifier
            .clip(shape)
            .background(if (selected) accentCyan else surfaceCard)
            .border(1.dp, if (selected) accentCyan else borderStroke, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        // Selected text is dark on the cyan fill for contrast. A single line keeps every pill the
        // same height.
        Text(
            label,
            color = if (selected) deepBackground else textSecondary,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/**
 * A row of category pills, plus a button that opens the same categories as a searchable list with
 * item counts. [title] names the bar for accessibility and heads that list.
 */
@Composable
fun CategoryBar(
    categories: List<Category>,
    selectedId: String,
    onSelect: (String) -> Unit,
    title: String,
) {
    // Saved across configuration changes, so an open dialog stays open after a rotation.
    val showPicker = rememberSaveable { mutableStateOf(false) }
    // Shared by the LazyRow and the effect below, which scrolls it.
    val listState = rememberLazyListState()
    // Brings the selected pill into view, also when it was picked from the list.
    LaunchedEffect(selectedId, categories.size) {
        // The effect is keyed on categories.size as well as on the id. So when the list loads or
        // changes size after a selection, the scroll runs again. An id that is not in the list
        // gives -1, and then no scroll happens. Picking the fifth entry from the dialog scrolls to
        // index 4.
        val index = categories.indexOfFirst { it.id == selectedId }
        // Animates only when the index exists, so an unknown selectedId leaves the row where it
        // is.
        if (index >= 0) listState.animateScrollToItem(index)
    }
    // The title is set as the row's accessibility description, so the row of pills is announced by
    // name.
    Row(
        Modifier.fillMaxWidth().semantics { contentDescription = title },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the pills whatever width is left after the filter button and the
        // trailing spacer.
        LazyRow(
            modifier = Modifier.weight(1f),
            state = listState,
            contentPadding = PaddingValues(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys are category ids, so Compose requires them to be unique within the list. A
            // matching id marks the pill as selected.
            items(categories, key = { it.id }) { category ->
                CategoryPill(categoryLabel(category), category.id == selectedId, { onSelect(category.id) })
            }
        }
        // This button only opens the dialog. Closing happens through the dialog's own callbacks.
        IconButton(onClick = { showPicker.value = true }) {
            // The button has no text, so this description is the only thing screen readers
            // announce for it.
            Icon(Icons.Default.FilterList, stringResource(R.string.categories_button), tint = textSecondary)
        }
        Spacer(Modifier.width(4.dp))
    }
    // The dialog is composed only while the flag is set. Its saved search text is dropped when it
    // leaves composition, so each opening starts with an empty query.
    if (showPicker.value) {
        // A pick closes the dialog first and then forwards the id. Dismissing only closes it and
        // does not change the selection.
        CategoryPickerDialog(
            categories = categories,
            selectedId = selectedId,
            title = title,
            onSelect = {
                showPicker.value = false
                onSelect(it)
            },
            onDismiss = { showPicker.value = false },
        )
    }
}

/**
 * A searchable list of categories. Tapping a row reports its id and closes the dialog through the
 * caller's onSelect, and there is no separate confirm step.
 */
@Composable
private fun CategoryPickerDialog(
    categories: List<Category>,
    selectedId: String,
    title: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Saved, so the typed text survives a rotation while the dialog stays open.
    val query = rememberSaveable { mutableStateOf("") }
    // Labels are resolved here, during composition, because categoryLabel reads string resources.
    // This lets the search match the localized All and Favorites names the user actually sees.
    val labelled = categories.map { it to categoryLabel(it) }
    // The query and every label go through the same normalizedForSearch, so both sides of the
    // comparison are in the same form.
    val needle = query.value.normalizedForSearch()
    // A blank query shows every category. Otherwise a label is kept if the needle appears anywhere
    // in it, not only at its start.
    val shown = if (needle.isBlank()) labelled
    else labelled.filter { (_, label) -> label.normalizedForSearch().contains(needle) }
    // The only button is Cancel, and it acts like dismissing the dialog. Choosing a row is the
    // only way to select a category.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel), color = accentCyan) }
        },
        title = { Text(title, color = textWhite) },
        text = {
            Column {
                // Every keystroke updates query, which recomposes the dialog and refilters shown.
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = { Text(stringResource(R.string.category_search_hint)) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    trailingIcon = if (query.value.isNotEmpty()) {
                        {
                            // The clear button appears only while there is text. An empty query
                            // passes null, so no trailing slot is drawn.
                            IconButton(onClick = { query.value = "" }) {
                                // Clearing sets the query to an empty string, which brings back
                                // the full list.
                                Icon(Icons.Default.Close, stringResource(R.string.cd_clear))
                            }
                        }
                    } else null,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textWhite,
                        unfocusedTextColor = textWhite,
                        focusedBorderColor = accentCyan,
                        unfocusedBorderColor = borderStroke,
                        cursorColor = accentCyan,
                        focusedLeadingIconColor = accentCyan,
                        unfocusedLeadingIconColor = textMuted,
                        focusedTrailingIconColor = textSecondary,
                        unfocusedTrailingIconColor = textSecondary,
                        focusedPlaceholderColor = textMuted,
                        unfocusedPlaceholderColor = textMuted,
                    ),
                )
                Spacer(Modifier.height(8.dp))
                // When the filter removes every row, a message replaces the list.
                if (shown.isEmpty()) {
                    Text(
                        stringResource(R.string.category_none_found),
                        modifier = Modifier.padding(vertical = 16.dp),
                        color = textMuted,
                        fontSize = 14.sp,
                    )
                } else {
                    // The list is capped at 360 dp, so a long category list scrolls inside the
                    // dialog instead of stretching it.
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // Rows are keyed by category id. Each pair is destructured into the
                        // category and its label.
                        items(shown, key = { it.first.id }) { (category, label) ->
                            val selected = category.id == selectedId
                            // The whole row is the tap target. clip comes before clickable so the
                            // ripple follows the rounded corners.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable { onSelect(category.id) }
                                    .padding(horizontal = 8.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) keeps the count pinned to the right edge. Long names
                                // wrap to two lines and then end with an ellipsis.
                                Text(
                                    label,
                                    modifier = Modifier.weight(1f),
                                    color = if (selected) accentCyan else textWhite,
                                    fontSize = 15.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Spacer(Modifier.width(8.dp))
                                // For the virtual entries, this shows the allCount and
                                // favoritesCount passed to withVirtualCategories.
                                Text(
                                    category.itemCount.toString(),
                                    color = textMuted,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                }
            }
        },
        containerColor = surfaceCard,
    )
}
