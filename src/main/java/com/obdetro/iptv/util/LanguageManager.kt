package com.obdetro.iptv.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** Per-app language, kept by AppCompat (res/xml/locales_config lists the offered ones). */
object LanguageManager {

    /** The chosen language, or SYSTEM when the app follows the device. */
    fun current(): AppLanguage {
        val tag = AppCompatDelegate.getApplicationLocales()[0]?.language
        return AppLanguage.entries.firstOrNull { it != AppLanguage.SYSTEM && it.tag == tag } ?: AppLanguage.SYSTEM
    }

    /** Switches the app's texts; AppCompat recreates the running activities. */
    fun apply(language: AppLanguage) {
        // An empty list gives the app back to the device language.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.tag))
    }
}
