package com.obdetro.iptv.util

/** Languages the app offers; [tag] is the BCP 47 tag, empty for the device language. */
enum class AppLanguage(val tag: String) {
    SYSTEM(""),
    SPANISH("es"),
    ENGLISH("en")
}
