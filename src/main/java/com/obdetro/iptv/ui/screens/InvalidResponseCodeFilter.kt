/*
 * Predicate that is true only for Media3 HTTP invalid-response-code exceptions; null or any other
 * throwable gives false.
 */
package com.obdetro.iptv.ui.screens

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource

@OptIn(UnstableApi::class)
object InvalidResponseCodeFilter : (Throwable?) -> Boolean {
    override fun invoke(it: Throwable?): Boolean = it is HttpDataSource.InvalidResponseCodeException
}
