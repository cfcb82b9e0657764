package com.obdetro.iptv.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// App palette; each value matches its rnx_* entry in res/values/colors.xml.
val deepBackground = Color(0xFF080B14)      // rnx_background
val surfaceCard = Color(0xFF121826)         // rnx_background_card
val surfaceElevated = Color(0xFF1B2335)     // rnx_background_elevated
val borderStroke = Color(0xFF2A3448)        // rnx_border
val accentBlue = Color(0xFF2F6BFF)          // rnx_primary_blue
private val accentPurple = Color(0xFF7B3FF2)        // rnx_primary_purple
val accentCyan = Color(0xFF00D1FF)          // rnx_accent_cyan
val accentMagenta = Color(0xFFE0359F)       // rnx_accent_magenta
val liveRed = Color(0xFFE53935)             // rnx_live_badge
val goldStar = Color(0xFFFFC107)
val textWhite = Color(0xFFFFFFFF)           // rnx_text_primary
val textSecondary = Color(0xFFB4BCCB)       // rnx_text_secondary
val textMuted = Color(0xFF7A8396)           // rnx_text_muted
val textGray = Color(0xFF9AA3B2)

/** Logo and avatar fill: blue through purple to magenta. */
val brandLogoGradient: Brush = Brush.linearGradient(listOf(accentBlue, accentPurple, accentMagenta))
