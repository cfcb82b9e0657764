package com.obdetro.iptv.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import com.obdetro.iptv.ui.theme.surfaceElevated
import com.obdetro.iptv.ui.theme.textMuted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private val imageClient = OkHttpClient()

/** Decoded images by URL, bounded to about 32 MB so scrolling back does not download again. */
private val imageCache = object : LruCache<String, Bitmap>(32 * 1024) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
}

/** Downloads and decodes [url]; null when the URL is bad, the request fails or the body is no image. */
private fun loadBitmap(url: String): Bitmap? = try {
    imageClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (!response.isSuccessful) null
        else response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
    }?.also { imageCache.put(url, it) }
} catch (e: Exception) {
    null
}

/**
 * An image loaded from [url] on the IO dispatcher. Until it loads, or when it cannot be loaded or
 * [url] is blank, [icon] is shown centred on a plain background.
 */
@Composable
fun RemoteImage(
    url: String,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    icon: ImageVector,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val bitmap by produceState<Bitmap?>(initialValue = imageCache.get(url), url) {
        value = imageCache.get(url)
        if (value == null && url.isNotBlank()) {
            value = withContext(Dispatchers.IO) { loadBitmap(url) }
        }
    }
    Box(modifier.background(surfaceElevated), contentAlignment = Alignment.Center) {
        val loaded = bitmap
        if (loaded != null) {
            Image(
                bitmap = loaded.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
        } else {
            Icon(icon, contentDescription, tint = textMuted, modifier = Modifier.fillMaxSize(0.4f))
        }
    }
}
