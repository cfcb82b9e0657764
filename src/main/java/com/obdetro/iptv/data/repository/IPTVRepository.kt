package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Category

/**
 * Filters items by category id. Sentinel category ids:
 * - "__all__"       : everything
 * - "__favorites__" : favorites only
 * - "__other__"     : items whose categories are not in [categories]
 * - anything else   : concrete category id
 */
fun <T> List<T>.filterByCategory(
    categoryId: String,
    categories: List<Category>,
    favorites: Set<String>,
    categoryIdsOf: (T) -> List<String>,
    favoriteKeyOf: (T) -> String
): List<T> = when (categoryId) {
    "__all__" -> this
    "__favorites__" -> filter { favoriteKeyOf(it) in favorites }
    "__other__" -> {
        // A set gives a constant-time lookup for each item. An item with no category ids counts as
        // other, because none() is true on an empty list.
        val known = categories.map { it.id }.toHashSet()
        filter { item -> categoryIdsOf(item).none { it in known } }
    }
    else -> filter { categoryId in categoryIdsOf(it) }
}
