/*
 * Gson answer models for the Xtream player API: the account-info call fills XtreamAuthResponse,
 * the three category calls share XtreamCategory, and the live, movie and series list calls fill
 * one item class each. Every field is nullable and defaults to null, so a key the server leaves
 * out simply stays null, and callers must handle null on every field. When parsed with
 * LenientGson, String fields also accept numbers and booleans, and Int fields accept numeric text.
 * Fields typed as JsonElement keep the raw JSON, because their shape varies between servers and
 * the caller inspects it.
 */
package com.obdetro.iptv.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** Answer of the account-info call (no action). */
data class XtreamAuthResponse(
    @SerializedName("user_info") val userInfo: XtreamUserInfo? = null
)

/** auth is 1 for valid credentials; exp_date is in epoch seconds. */
data class XtreamUserInfo(
    @SerializedName("auth") val auth: Int? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("exp_date") val expDate: String? = null,
    @SerializedName("max_connections") val maxConnections: String? = null,
    @SerializedName("active_cons") val activeConnections: String? = null,
    @SerializedName("allowed_output_formats") val allowedOutputFormats: JsonElement? = null
)

/**
 * One class serves live, movie and series categories alike. categoryId stays text even where a
 * server sends a number, so it can be compared with the category_id of the stream and series
 * items.
 */
data class XtreamCategory(
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_name") val categoryName: String? = null
)

/**
 * stream_id is held as text like every other id here, while num is an Int, so a value such as "12"
 * or 12.0 still arrives as 12 under LenientGson. category_ids is kept raw, because its shape
 * varies between servers.
 */
data class XtreamLiveStream(
    @SerializedName("stream_id") val streamId: String? = null,
    @SerializedName("num") val num: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_ids") val categoryIds: JsonElement? = null
)

/** added is in epoch seconds. */
data class XtreamVodStream(
    @SerializedName("stream_id") val streamId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("added") val added: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_ids") val categoryIds: JsonElement? = null,
    @SerializedName("container_extension") val containerExtension: String? = null
)

/** last_modified is in epoch seconds; backdrop_path is an array or a single string. */
data class XtreamSeriesItem(
    @SerializedName("series_id") val seriesId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("backdrop_path") val backdropPath: JsonElement? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_ids") val categoryIds: JsonElement? = null
)
