package com.obdetro.iptv.data.model

/** A content category. */
data class Category(
    /** Provider-supplied id. */
    val id: String,
    val name: String,
    val itemCount: Int = 0
)
