package com.obdetro.iptv.util

import java.text.Normalizer
import java.util.Locale

private val COMBINING_MARKS = Regex("\\p{Mn}+")
private val NON_ALPHANUMERIC = Regex("[^\\p{L}\\p{N}]+")

/**
 * Search form of a text: lowercase, accents stripped, and every run of other characters turned
 * into a single space, e.g. "Canción: ¡Año 2024!" gives "cancion ano 2024".
 */
fun String.normalizedForSearch(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace(COMBINING_MARKS, "")
        .lowercase(Locale.ROOT)
        .replace(NON_ALPHANUMERIC, " ")
        .trim()
