package com.obdetro.iptv.data.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Xtream Codes player API. Every call is a GET of player_api.php with the account credentials;
 * the action picks the answer, and without one the server answers the account info.
 */
interface XtreamCodesApi {

    @GET("player_api.php")
    suspend fun loadAccountInfo(
        @Query("username") username: String,
        @Query("password") password: String
    ): XtreamAuthResponse

    @GET("player_api.php?action=get_live_categories")
    suspend fun loadLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategory>

    @GET("player_api.php?action=get_live_streams")
    suspend fun loadLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamLiveStream>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun loadMovieCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategory>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun loadMovieStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamVodStream>

    @GET("player_api.php?action=get_series_categories")
    suspend fun loadSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategory>

    @GET("player_api.php?action=get_series")
    suspend fun loadSeriesItems(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamSeriesItem>

    /** Raw answer: "info", "seasons" and "episodes" come in several shapes, parsed by the caller. */
    @GET("player_api.php?action=get_series_info")
    suspend fun loadSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: String
    ): JsonElement

    @GET("player_api.php?action=get_short_epg")
    suspend fun loadShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: String
    ): JsonObject
}
