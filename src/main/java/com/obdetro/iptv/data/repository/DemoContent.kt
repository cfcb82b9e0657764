/*
 * Supplies the fixed catalog used in demo mode: channels, movies, one series with its seasons,
 * their categories, a rolling short EPG and a stream-URL lookup by id. Catalog properties are
 * getters, so each read builds new lists and reads the device language again through l. nowSeconds
 * is taken once, when the object is first used, so movie and series dates are measured from that
 * moment. Category ids, item counts and SERIES_ID must stay consistent with the items that use
 * them, because the repository publishes these lists unchanged and looks series details up by the
 * same id.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.EpgProgram
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.util.normalizedForSearch
import java.util.Locale

object DemoContent {

    /**
     * Base for every demo logo, poster and still; the helpers append a slash and a file name to
     * it.
     */
    private const val ART = "https://media.example/demo"

    private const val LIVE_TEST = "https://cph-p2p-msl.akamaized.net/hls/live/2000341/test/master.m3u8"
    private const val LIVE_CLOCK = "https://demo.unified-streaming.com/k8s/live/stable/live.isml/.m3u8"
    private const val BIG_BUCK_BUNNY = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"
    private const val HLS_SAMPLE = "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_16x9/bipbop_16x9_variant.m3u8"
    private const val FMP4_SAMPLE = "https://devstreaming-cdn.apple.com/videos/streaming/examples/img_bipbop_adv_example_fmp4/master.m3u8"
    private const val TEARS_OF_STEEL = "https://test-streams.mux.dev/tos_ismc/main.m3u8"
    private const val ELEPHANTS_DREAM = "https://playertest.longtailvideo.com/adaptive/elephants_dream_v4/index.m3u8"

    /** Pick the localized string: returns [es] when the device language is Spanish. */
    private fun l(es: String, en: String): String =
        if (Locale.getDefault().language == "es") es else en

    private const val SERIES_ID = "demo_series_1"

    /**
     * Captured once at object initialization, not on each read. For example, if the app keeps
     * running for 3 days, the movie with ageDays = 1 has addedAt = nowSeconds - 86,400, which is
     * by then 4 days old.
     */
    private val nowSeconds = System.currentTimeMillis() / 1000L

    /**
     * Builds a channel that belongs to exactly one category. The logo file is prefixed with ART,
     * and the search key is derived from the name with the same normalization used for server
     * channels.
     */
    private fun channel(
        id: String,
        number: Int,
        name: String,
        category: String,
        logo: String,
        url: String
    ) = Channel(
        id = id,
        number = number,
        name = name,
        logoUrl = "$ART/$logo",
        categoryIds = listOf(category),
        streamUrl = url,
        searchKey = name.normalizedForSearch()
    )

    /**
     * Ids must be unique across channels, movies and episodes, because urlsById merges all three
     * into one map. Category ids must match those in liveCategories.
     */
    val channels: List<Channel> get() = listOf(
        channel("demo_ch_1", 1, "Demo Live Test", "demo_live", "logo-live.png", LIVE_TEST),
        channel("demo_ch_2", 2, "Live Clock", "demo_live", "logo-clock.png", LIVE_CLOCK),
        channel("demo_ch_3", 3, "Open Movies 24/7", "demo_open", "logo-open.png", BIG_BUCK_BUNNY),
        channel("demo_ch_4", 4, "HLS Sample 16:9", "demo_test", "logo-hls.png", HLS_SAMPLE),
        channel("demo_ch_5", 5, "fMP4 Sample HD", "demo_test", "logo-fmp4.png", FMP4_SAMPLE)
    )

    /**
     * The item counts are written by hand and match channels: two in demo_live, one in demo_open
     * and two in demo_test. Change them together with the channel list.
     */
    val liveCategories: List<Category> get() = listOf(
        Category(id = "demo_live", name = l("En vivo", "Live"), itemCount = 2),
        Category(id = "demo_open", name = l("Películas abiertas", "Open movies"), itemCount = 1),
        Category(id = "demo_test", name = l("Streams de prueba", "Test streams"), itemCount = 2)
    )

    /**
     * addedAt goes back ageDays whole days, e.g. ageDays = 20 gives nowSeconds - 1,728,000.
     */
    private fun movie(
        id: String,
        title: String,
        year: String,
        genre: String,
        license: String,
        poster: String,
        url: String,
        ageDays: Int
    ) = Movie(
        id = id,
        title = title,
        year = year,
        rating = null,
        posterUrl = "$ART/$poster",
        plot = l(
            "Película abierta de la Blender Foundation ($license).",
            "Blender Foundation open movie ($license)."
        ),
        genre = genre,
        categoryIds = listOf("demo_blender"),
        containerExtension = "m3u8",
        streamUrl = url,
        addedAt = nowSeconds - ageDays * 86_400L,
        searchKey = title.normalizedForSearch()
    )

    /**
     * ageDays sets addedAt. With ageDays = 1 the movie falls inside the repository's seven-day
     * recently-added window; 20 days (nowSeconds - 1,728,000) and 30 days (nowSeconds - 2,592,000)
     * fall outside it.
     */
    val movies: List<Movie> get() = listOf(
        movie("demo_mov_1", "Tears of Steel", "2012", l("Ciencia ficción", "Sci-Fi"),
            "CC BY 3.0", "poster-tos.png", TEARS_OF_STEEL, ageDays = 1),
        movie("demo_mov_2", "Big Buck Bunny", "2008", l("Animación", "Animation"),
            "CC BY 3.0", "poster-bbb.png", BIG_BUCK_BUNNY, ageDays = 20),
        movie("demo_mov_3", "Elephants Dream", "2006", l("Animación", "Animation"),
            "CC BY 2.5", "poster-ed.png", ELEPHANTS_DREAM, ageDays = 30)
    )

    /**
     * The count of 3 matches the three movies, which movie() puts in demo_blender.
     */
    val movieCategories: List<Category> get() = listOf(
        Category(id = "demo_blender", name = l("Películas abiertas", "Open movies"), itemCount = 3)
    )

    /**
     * Uses SERIES_ID so that series and seriesDetails refer to the same entry. lastModified is two
     * days before nowSeconds, that is nowSeconds - 172,800.
     */
    private val demoSeries: Series get() = Series(
        id = SERIES_ID,
        title = "Open Movies Collection",
        year = "2012",
        rating = null,
        posterUrl = "$ART/poster-series.png",
        backdropUrl = "$ART/backdrop-series.png",
        plot = l(
            "Las películas abiertas de la Blender Foundation agrupadas como serie para probar temporadas, episodios y continuar viendo.",
            "The Blender Foundation open movies grouped as a series, to try seasons, episodes and resume playback."
        ),
        genre = l("Animación, ciencia ficción", "Animation, sci-fi"),
        categoryIds = listOf("demo_collections"),
        lastModified = nowSeconds - 2L * 86_400L,
        searchKey = "open movies collection"
    )

    /**
     * Duration is given in minutes and stored in seconds, e.g. 11 minutes gives durationSecs =
     * 660. The season number is passed separately from the Season that holds the episode, so the
     * two must agree.
     */
    private fun episode(
        id: String,
        season: Int,
        number: Int,
        title: String,
        still: String,
        minutes: Int,
        url: String
    ) = Episode(
        id = id,
        seasonNumber = season,
        number = number,
        title = title,
        plot = "Blender Foundation · Creative Commons",
        imageUrl = "$ART/$still",
        durationSecs = minutes * 60,
        containerExtension = "m3u8",
        streamUrl = url
    )

    val series: List<Series> get() = listOf(demoSeries)

    /**
     * The count of 1 matches the single entry in series.
     */
    val seriesCategories: List<Category> get() = listOf(
        Category(id = "demo_collections", name = l("Colecciones", "Collections"), itemCount = 1)
    )

    /**
     * Keyed by SERIES_ID. getSeriesDetails looks demo series up here, and loadDemoCatalog copies
     * every entry into the repository cache. Season names are empty strings.
     */
    val seriesDetails: Map<String, SeriesDetails> get() = mapOf(
        SERIES_ID to SeriesDetails(
            series = demoSeries,
            seasons = listOf(
                Season(
                    number = 1,
                    name = "",
                    episodes = listOf(
                        episode("demo_ep_101", 1, 1, "Elephants Dream", "still-ed.png", 11, ELEPHANTS_DREAM),
                        episode("demo_ep_102", 1, 2, "Big Buck Bunny", "still-bbb.png", 10, BIG_BUCK_BUNNY)
                    )
                ),
                Season(
                    number = 2,
                    name = "",
                    episodes = listOf(
                        episode("demo_ep_201", 2, 1, "Tears of Steel", "still-tos.png", 12, TEARS_OF_STEEL)
                    )
                )
            )
        )
    )

    /** Length of one demo programme: 30 minutes. */
    private const val EPG_SLOT_MS = 30 * 60_000L

    /** Programmes listed per channel: the one on air and the next two. */
    private const val EPG_SLOTS = 3

    /**
     * Programme rotation of each demo channel (title to description), by channel id; a channel
     * with one entry repeats it slot after slot.
     */
    private val programmes: Map<String, List<Pair<String, String>>> get() = mapOf(
        "demo_ch_1" to listOf(
            l("Señal de prueba", "Test signal") to l("Emisión HLS de prueba en directo.", "Live HLS test broadcast."),
            l("Carta de ajuste", "Test card") to l("Patrón de prueba continuo.", "Continuous test pattern.")
        ),
        "demo_ch_2" to listOf(
            l("Reloj en directo", "Live clock") to l("La hora actual, segundo a segundo.", "The current time, second by second.")
        ),
        "demo_ch_3" to listOf(
            "Big Buck Bunny" to l("Película abierta de la Blender Foundation (CC BY 3.0).", "Blender Foundation open movie (CC BY 3.0)."),
            "Elephants Dream" to l("Película abierta de la Blender Foundation (CC BY 2.5).", "Blender Foundation open movie (CC BY 2.5)."),
            "Tears of Steel" to l("Película abierta de la Blender Foundation (CC BY 3.0).", "Blender Foundation open movie (CC BY 3.0).")
        ),
        "demo_ch_4" to listOf(
            "Bipbop 16:9" to l("Muestra HLS en varias calidades.", "HLS sample in several qualities.")
        ),
        "demo_ch_5" to listOf(
            "Bipbop fMP4" to l("Muestra HLS con segmentos fMP4.", "HLS sample with fMP4 segments.")
        )
    )

    /**
     * Short EPG of every demo channel, keyed by channel id. Slots are counted from the epoch, so
     * the first programme is the one on air now and each read follows the clock.
     */
    val shortEpg: Map<String, List<EpgProgram>> get() {
        // Integer division gives the number of whole 30-minute slots since the epoch. For example,
        // 3,600,000 ms gives slot 2, whose programme runs from 3,600,000 to 5,400,000.
        val slot = System.currentTimeMillis() / EPG_SLOT_MS
        // Each channel gets slots slot, slot + 1 and slot + 2, and each slot picks the rotation
        // entry at slot modulo its size. For slot 2, demo_ch_1 (two entries) shows entries 0, 1,
        // 0, and demo_ch_3 (three entries) shows 2, 0, 1.
        return programmes.mapValues { (_, rotation) ->
            (slot until slot + EPG_SLOTS).map { n ->
                val (title, description) = rotation[(n % rotation.size).toInt()]
                // Start and end are slot boundaries in epoch milliseconds, so each programme ends
                // exactly where the next one starts.
                EpgProgram(title, description, n * EPG_SLOT_MS, (n + 1) * EPG_SLOT_MS)
            }
        }
    }

    /** Stream URL of every demo channel, movie and episode, keyed by id. */
    private val urlsById: Map<String, String> by lazy {
        // Built once on first use. If an id appeared twice, the later put would replace the
        // earlier URL.
        buildMap {
            channels.forEach { put(it.id, it.streamUrl) }
            movies.forEach { put(it.id, it.streamUrl) }
            seriesDetails.values.flatMap { it.episodes }.forEach { put(it.id, it.streamUrl) }
        }
    }

    /**
     * Returns null for any id that is not demo content; streamUrlFor in the repository turns that
     * into an empty string.
     */
    fun streamUrl(id: String): String? = urlsById[id]
}
