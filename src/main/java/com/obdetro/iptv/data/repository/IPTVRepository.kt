/*
 * Central data source for an Xtream-style server: it keeps the session and per-account user data,
 * builds Retrofit clients and loads live channels, movies and series into StateFlows. It also
 * fetches series details and the short EPG on demand and builds playback URLs. init must run
 * first, since session and user data are lateinit. refreshCatalog loads the three sections in
 * parallel on an IO scope, each publishing its own LoadStatus into catalogState, and then
 * refreshes account info. logout and startDemo cancel that job and drop the cached client and
 * series details, and demo mode serves every read from DemoContent.
 */
package com.obdetro.iptv.data.repository

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.obdetro.iptv.BuildConfig
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.obdetro.iptv.crash.CrashReporter
import com.obdetro.iptv.data.api.LenientGson
import com.obdetro.iptv.data.api.XtreamCategory
import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.api.XtreamUserInfo
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.data.model.CategoryIds
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.EpgProgram
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.session.AccountInfo
import com.obdetro.iptv.data.session.SessionManager
import com.obdetro.iptv.util.normalizedForSearch
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Filters items by category id. Sentinel category ids:
 * - "__all__"       : everything
 * - "__favorites__" : favorites only
 * - "__other__"     : items whose categories are not in [categories]
 * - anything else   : concrete category id
 */
fun <T> List<T>.filterByCategory(
    categoryId: String,
    categories: List<Category>,
    favorites: Set<String>,
    categoryIdsOf: (T) -> List<String>,
    favoriteKeyOf: (T) -> String
): List<T> = when (categoryId) {
    // Returns the same list instance, unfiltered.
    CategoryIds.ALL -> this
    // Favorites are matched on the key from favoriteKeyOf, not on categories.
    CategoryIds.FAVORITES -> filter { favoriteKeyOf(it) in favorites }
    // An item goes to other when none of its ids is a known category, so items with no ids at all
    // land here too. With categories a and b, an item in [c] is kept and an item in [a, c] is not.
    CategoryIds.OTHER -> {
        val known = categories.map { it.id }.toHashSet()
        filter { item -> categoryIdsOf(item).none { it in known } }
    }
    else -> filter { categoryId in categoryIdsOf(it) }
}

/**
 * Fuente de datos central: sesion, API Xtream, catalogo en memoria,
 * detalle de series, EPG y busqueda unificada.
 */
object IPTVRepository {

    /**
     * Sent on every API request by the interceptor in httpClient; playerHttpClient does not add
     * it.
     */
    val userAgent = "RNXIPTV/${BuildConfig.VERSION_NAME} (Android)"
    /**
     * Seven days in seconds: 604,800.
     */
    private const val NEW_CONTENT_WINDOW_SECONDS = 7 * 24 * 60 * 60L

    // Anio al final del nombre, p. ej. "Titulo (2019)".
    private val YEAR_IN_NAME = Regex("""\((\d{4})\)\s*$""")

    // Prefijo tipo "Serie S01E02 - " delante del titulo del episodio.
    private val EPISODE_CODE_PREFIX = Regex("""^.*?[Ss]\d{1,3}\s*[Ee]\d{1,4}\s*-\s*""")

    /**
     * SupervisorJob keeps the scope usable after one child fails; catalog loads run here on the IO
     * pool.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Set only by init. Reading session or userData before init throws
     * UninitializedPropertyAccessException, which sensitiveValues checks for.
     */
    private lateinit var _session: SessionManager
    private lateinit var _userData: UserDataStore

    val session: SessionManager get() = _session
    val userData: UserDataStore get() = _userData

    /**
     * Created from the session URL the first time it is needed and reused while non-null.
     * startDemo and logout set it to null, so the next use builds a client for the server stored
     * at that time. It is read and written both from callers and from IO coroutines.
     */
    @Volatile internal var api: XtreamCodesApi? = null
    /**
     * Only the most recent catalog load. refreshCatalog, startDemo and logout each cancel it
     * first.
     */
    internal var catalogJob: Job? = null
    /**
     * Series details by series id for the current session. getSeriesDetails and loadDemoCatalog
     * fill it; startDemo and logout empty it.
     */
    internal val seriesDetailsCache = ConcurrentHashMap<String, SeriesDetails>()

    /**
     * Client for playback: it follows redirects, including between http and https, and retries
     * failed connections. It has a 30-second read timeout and no User-Agent interceptor.
     */
    val playerHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * API client with a 90-second read timeout that adds the User-Agent header to every request.
     * Every Retrofit instance from createApi shares it.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response =
                    chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
            })
            .build()
    }

    // Catalogo en memoria.
    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    /**
     * Public read-only views; only this object writes the backing MutableStateFlows.
     */
    val channels: StateFlow<List<Channel>> = _channels.asStateFlow()
    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    val movies: StateFlow<List<Movie>> = _movies.asStateFlow()
    private val _series = MutableStateFlow<List<Series>>(emptyList())
    val series: StateFlow<List<Series>> = _series.asStateFlow()

    private val _liveCategories = MutableStateFlow<List<Category>>(emptyList())
    val liveCategories: StateFlow<List<Category>> = _liveCategories.asStateFlow()
    private val _movieCategories = MutableStateFlow<List<Category>>(emptyList())
    val movieCategories: StateFlow<List<Category>> = _movieCategories.asStateFlow()
    private val _seriesCategories = MutableStateFlow<List<Category>>(emptyList())
    val seriesCategories: StateFlow<List<Category>> = _seriesCategories.asStateFlow()

    /**
     * Holds one LoadStatus per section. The sections write their own field through update, so
     * parallel loads do not overwrite each other's status.
     */
    internal val _catalogState = MutableStateFlow(CatalogState())
    val catalogState: StateFlow<CatalogState> = _catalogState.asStateFlow()

    internal val _isLoggingIn = MutableStateFlow(false)
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()

    /**
     * Must be called before any other member. It stores the application context, so the managers
     * do not keep an Activity alive. User data is switched to the account scope before a catalog
     * load starts.
     */
    fun init(context: Context) {
        val appContext = context.applicationContext
        _session = SessionManager(appContext)
        _userData = UserDataStore(appContext)
        _userData.switchScope(_session.accountScope)
        if (_session.isLoggedIn) refreshCatalog()
    }

    /**
     * Throws if init has not run.
     */
    val isDemo: Boolean get() = _session.isDemoMode

    /** Valores sensibles de la sesion actual: usuario, password y host del servidor. */
    fun sensitiveValues(): List<String> {
        // Returns an empty list before init or in demo mode. A blank username or password and a
        // server URL that cannot be parsed are left out, so the list holds zero to three values.
        if (!::_session.isInitialized || _session.isDemoMode) return emptyList()
        return listOf(
            _session.username.takeIf { it.isNotBlank() },
            _session.password.takeIf { it.isNotBlank() },
            _session.serverUrl.toHttpUrlOrNull()?.host
        ).mapNotNull { it }
    }

    /**
     * Normaliza la URL del servidor (sin query, fragmento ni segmento final *.php)
     * y extrae usuario y password de la query si vienen incluidos.
     */
    fun parseServerInput(input: String): ServerInput? {
        val text = input.trim()
        if (text.isEmpty()) return null
        // The scheme check ignores case; input without a scheme is treated as http.
        val normalized = if (text.startsWith("http://", true) || text.startsWith("https://", true)) text
        else "http://$text"
        // Returns null when OkHttp cannot parse the text as a URL.
        val url = normalized.toHttpUrlOrNull() ?: return null
        // Blank segments, such as the one a trailing slash leaves, are dropped before a final .php
        // segment is removed.
        val parts = url.encodedPathSegments.filter { it.isNotBlank() }.toMutableList()
        if (parts.lastOrNull()?.endsWith(".php", true) == true) parts.removeAt(parts.lastIndex)
        // The base path always ends in a slash, which a Retrofit base URL requires and
        // buildStreamUrl relies on when it appends segments. For example, path /p/get.php with
        // query username=u gives base path /p/, username u and password null.
        val basePath = if (parts.isEmpty()) "/" else "/${parts.joinToString("/")}/"
        val baseUrl = url.newBuilder()
            .query(null)
            .fragment(null)
            .encodedPath(basePath)
            .build().toString()
        return ServerInput(
            baseUrl = baseUrl,
            username = url.queryParameter("username"),
            password = url.queryParameter("password")
        )
    }

    // region Autenticacion

    suspend fun login(
        serverInput: String,
        user: String,
        pass: String,
        remember: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Runs the checked login (invalid URL, empty fields, inactive account) off the main thread.
        loginWithServerInput(serverInput, user, pass, remember)
    }

    /**
     * Cancels the running load and drops the API client before the session switches to demo. User
     * data then moves to the demo account scope, and the catalog is filled synchronously.
     */
    fun startDemo() {
        catalogJob?.cancel()
        api = null
        _session.saveDemoSession()
        _userData.switchScope(_session.accountScope)
        seriesDetailsCache.clear()
        loadDemoCatalog()
    }

    /**
     * The session logs out before user data switches scope, so the new scope is the one the
     * logged-out session reports. The catalog flows go back to empty, and catalogState goes back
     * to its default.
     */
    fun logout() {
        catalogJob?.cancel()
        _session.logout()
        api = null
        seriesDetailsCache.clear()
        clearCatalog()
        _userData.switchScope(_session.accountScope)
    }

    /**
     * Does nothing when logged out, and demo mode reloads synchronously. Otherwise all three
     * sections are set to ERROR at once if the stored URL cannot be parsed or no client can be
     * built, and to LOADING before the job starts.
     */
    fun refreshCatalog() {
        if (!_session.isLoggedIn) return
        catalogJob?.cancel()
        if (_session.isDemoMode) {
            loadDemoCatalog()
            return
        }
        val parsed = parseServerInput(_session.serverUrl)
        val baseUrl = parsed?.baseUrl
        val service = api ?: baseUrl?.let { createApi(it).also { created -> api = created } }
        if (baseUrl == null || service == null) {
            _catalogState.value = CatalogState(
                LoadStatus.ERROR, LoadStatus.ERROR, LoadStatus.ERROR
            )
            return
        }
        // A snapshot of the session taken before launch, so all three sections use the same
        // credentials and live format.
        val credentials = Credentials(baseUrl, _session.username, _session.password, _session.liveFormat)
        _catalogState.value = CatalogState(
            LoadStatus.LOADING, LoadStatus.LOADING, LoadStatus.LOADING
        )
        // coroutineScope waits for all three sections before account info is fetched. loadSection
        // catches their exceptions, so one failing section does not cancel the other two.
        catalogJob = scope.launch {
            // Live, peliculas y series cargan en paralelo; cada seccion publica su propio estado.
            coroutineScope {
                launch { loadSection("live", { status -> _catalogState.update { it.copy(live = status) } }) { loadLive(service, credentials) } }
                launch { loadSection("movies", { status -> _catalogState.update { it.copy(movies = status) } }) { loadMovies(service, credentials) } }
                launch { loadSection("series", { status -> _catalogState.update { it.copy(series = status) } }) { loadSeries(service, credentials) } }
            }
            // Runs after the three sections finish, whatever their outcome.
            refreshAccountInfo(service, credentials)
        }
    }

    /** Carga una seccion del catalogo y publica su estado; un fallo solo marca ERROR en esa seccion. */
    internal suspend fun loadSection(
        name: String,
        setStatus: (LoadStatus) -> Unit,
        block: suspend () -> Unit
    ) {
        try {
            block()
            setStatus(LoadStatus.READY)
        } catch (error: Exception) {
            // Cancellation is rethrown, so cancelling catalogJob stops the section instead of
            // marking it ERROR.
            if (error is CancellationException) throw error
            // An AppException from callApi has already been classified and is not reported. Any
            // other exception is logged as non-fatal under catalog_ plus the name, e.g.
            // catalog_live.
            if (error !is AppException) {
                CrashReporter.logNonFatal(error, "catalog_$name")
            }
            setStatus(LoadStatus.ERROR)
        }
    }

    internal suspend fun loadLive(service: XtreamCodesApi, c: Credentials) {
        // Categories are optional: if their request fails the list is empty, and buildCategories
        // puts every channel under OTHER. Streams go through callApi, so a failure there throws
        // and marks the section ERROR.
        val liveCategories = optionalCall { service.loadLiveCategories(c.username, c.password) } ?: emptyList()
        val liveStreams = callApi { service.loadLiveStreams(c.username, c.password) }
        val channels = LinkedHashMap<String, Channel>()
        // Entries without a stream id are skipped. A repeated id keeps the first entry's fields
        // and only adds its category ids, without duplicates.
        liveStreams.forEach { item ->
            val id = item.streamId?.toString() ?: return@forEach
            val categoryIds = categoryIdsOf(item.categoryIds, item.categoryId)
            val existing = channels[id]
            if (existing != null) {
                channels[id] = existing.copy(categoryIds = (existing.categoryIds + categoryIds).distinct())
            } else {
                // An empty name becomes "#" plus the id, e.g. "#42".
                val name = item.name?.trim().orEmpty().ifEmpty { "#$id" }
                channels[id] = Channel(
                    id = id,
                    number = item.num ?: 0,
                    name = name,
                    logoUrl = item.streamIcon?.trim().orEmpty(),
                    categoryIds = categoryIds,
                    streamUrl = buildStreamUrl(c, MediaType.LIVE, id, c.liveFormat),
                    searchKey = name.normalizedForSearch()
                )
            }
        }
        // A missing number becomes 0, which sorts before numbered channels; equal numbers are
        // ordered by name.
        val sortedChannels = channels.values.sortedWith(compareBy<Channel> { it.number }.thenBy { it.name })
        // Categories are published before channels, and both are computed from the same sorted
        // list.
        _liveCategories.value = buildCategories(liveCategories, sortedChannels) { it.categoryIds }
        _channels.value = sortedChannels
    }

    internal suspend fun loadMovies(service: XtreamCodesApi, c: Credentials) {
        val movieCategories = optionalCall { service.loadMovieCategories(c.username, c.password) } ?: emptyList()
        val movieStreams = callApi { service.loadMovieStreams(c.username, c.password) }
        val movies = LinkedHashMap<String, Movie>()
        // Same rule as in loadLive: entries without an id are skipped, and a repeated id only
        // merges its categories.
        movieStreams.forEach { item ->
            val id = item.streamId?.toString() ?: return@forEach
            val categoryIds = categoryIdsOf(item.categoryIds, item.categoryId)
            val existing = movies[id]
            if (existing != null) {
                movies[id] = existing.copy(categoryIds = (existing.categoryIds + categoryIds).distinct())
            } else {
                val name = item.name?.trim().orEmpty()
                // The title prefers the title field, then the name, then "#" plus the id.
                val title = item.title?.trim().orEmpty().ifEmpty { name.ifEmpty { "#$id" } }
                // A missing extension defaults to mp4, both in the stored value and in the stream
                // URL.
                val ext = item.containerExtension?.trim().orEmpty().ifEmpty { "mp4" }
                // Year uses the year field only when it has exactly four characters; otherwise it
                // takes a year in parentheses at the end of the name ("Title (2019)" gives
                // "2019"), or null. A rating of zero or one that cannot be parsed becomes null,
                // and an added value that cannot be parsed becomes 0.
                movies[id] = Movie(
                    id = id,
                    title = title,
                    year = item.year?.trim()?.takeIf { value -> value.length == 4 }
                        ?: YEAR_IN_NAME.find(name)?.groupValues?.get(1),
                    rating = item.rating?.toDoubleOrNull()?.takeIf { r -> r > 0.0 },
                    posterUrl = item.streamIcon?.trim().orEmpty(),
                    plot = item.plot?.trim().orEmpty(),
                    genre = item.genre?.trim().orEmpty(),
                    categoryIds = categoryIds,
                    containerExtension = ext,
                    streamUrl = buildStreamUrl(c, MediaType.MOVIE, id, ext),
                    addedAt = item.added?.trim()?.toLongOrNull() ?: 0L,
                    searchKey = title.normalizedForSearch()
                )
            }
        }
        val sortedMovies = movies.values.sortedWith(MovieSearchKeyComparator(MovieAddedAtDescendingComparator()))
        _movieCategories.value = buildCategories(movieCategories, sortedMovies) { it.categoryIds }
        _movies.value = sortedMovies
    }

    internal suspend fun loadSeries(service: XtreamCodesApi, c: Credentials) {
        // Same optional-category and required-item rules as loadLive.
        val seriesCategories = optionalCall { service.loadSeriesCategories(c.username, c.password) } ?: emptyList()
        val seriesItems = callApi { service.loadSeriesItems(c.username, c.password) }
        val seriesMap = LinkedHashMap<String, Series>()
        seriesItems.forEach { item ->
            val id = item.seriesId?.toString() ?: return@forEach
            val categoryIds = categoryIdsOf(item.categoryIds, item.categoryId)
            val existing = seriesMap[id]
            if (existing != null) {
                seriesMap[id] = existing.copy(categoryIds = (existing.categoryIds + categoryIds).distinct())
            } else {
                val name = item.name?.trim().orEmpty()
                val title = item.title?.trim().orEmpty().ifEmpty { name.ifEmpty { "#$id" } }
                // Title, year and rating follow the movie rules. backdrop_path may be a string or
                // an array, and firstString takes its first text value. A lastModified that cannot
                // be parsed becomes 0.
                seriesMap[id] = Series(
                    id = id,
                    title = title,
                    year = item.year?.trim()?.takeIf { value -> value.length == 4 }
                        ?: YEAR_IN_NAME.find(name)?.groupValues?.get(1),
                    rating = item.rating?.toDoubleOrNull()?.takeIf { r -> r > 0.0 },
                    posterUrl = item.cover?.trim().orEmpty(),
                    backdropUrl = firstString(item.backdropPath),
                    plot = item.plot?.trim().orEmpty(),
                    genre = item.genre?.trim().orEmpty(),
                    categoryIds = categoryIds,
                    lastModified = item.lastModified?.trim()?.toLongOrNull() ?: 0L,
                    searchKey = title.normalizedForSearch()
                )
            }
        }
        val sortedSeries = seriesMap.values.sortedWith(SeriesSearchKeyComparator(SeriesLastModifiedDescendingComparator()))
        _seriesCategories.value = buildCategories(seriesCategories, sortedSeries) { it.categoryIds }
        _series.value = sortedSeries
    }

    internal suspend fun refreshAccountInfo(service: XtreamCodesApi, c: Credentials) {
        // Best effort: su fallo no debe marcar el catalogo como error.
        val response = optionalCall { service.loadAccountInfo(c.username, c.password) }
        // Returns quietly when the request failed or has no user_info. Account info is updated
        // only when auth is exactly 1.
        val userInfo = response?.userInfo ?: return
        if (userInfo.auth == 1) {
            _session.updateAccountInfo(userInfo.toAccountInfo())
        }
    }

    /**
     * Runs synchronously on the caller's thread. The demo series details are added to the cache
     * without clearing it, and all three sections become READY.
     */
    private fun loadDemoCatalog() {
        _channels.value = DemoContent.channels
        _liveCategories.value = DemoContent.liveCategories
        _movies.value = DemoContent.movies
        _movieCategories.value = DemoContent.movieCategories
        _series.value = DemoContent.series
        _seriesCategories.value = DemoContent.seriesCategories
        seriesDetailsCache.putAll(DemoContent.seriesDetails)
        _catalogState.value = CatalogState(LoadStatus.READY, LoadStatus.READY, LoadStatus.READY)
    }

    internal fun clearCatalog() {
        _channels.value = emptyList()
        _movies.value = emptyList()
        _series.value = emptyList()
        _liveCategories.value = emptyList()
        _movieCategories.value = emptyList()
        _seriesCategories.value = emptyList()
        _catalogState.value = CatalogState()
    }

    // endregion

    /** Indica si la fecha (segundos epoch) cae dentro de la ultima semana. */
    fun isRecentlyAdded(epochSeconds: Long): Boolean {
        // Zero and negative dates are never recent; this includes addedAt 0 from a value that
        // could not be parsed.
        if (epochSeconds <= 0L) return false
        val age = System.currentTimeMillis() / 1000 - epochSeconds
        // A future date gives a negative age and returns false. Content added three days ago has
        // age 259,200, which is inside 0..604,800, so it returns true.
        return age in 0..NEW_CONTENT_WINDOW_SECONDS
    }

    // region Detalle de series

    /** Episodios de una serie, organizados por temporada. Se cachea en memoria por sesion. */
    suspend fun getSeriesDetails(seriesId: String): Result<SeriesDetails> = withContext(Dispatchers.IO) {
        // Any thrown exception, including an AppException from callApi, becomes Result.failure.
        Result.runCatching {
            // A cache hit returns without touching the network or demo data, so details stay as
            // first fetched until the cache is cleared.
            seriesDetailsCache[seriesId]?.let { return@runCatching it }
            val details = if (_session.isDemoMode) {
                // An unknown demo id fails with INVALID_RESPONSE.
                DemoContent.seriesDetails[seriesId] ?: throw AppException(AppError.INVALID_RESPONSE)
            } else {
                val parsed = parseServerInput(_session.serverUrl)
                val baseUrl = parsed?.baseUrl ?: throw AppException(AppError.UNKNOWN, "Sesion sin URL")
                val c = Credentials(baseUrl, _session.username, _session.password, _session.liveFormat)
                val service = api ?: createApi(baseUrl).also { api = it }
                parseSeriesInfo(callApi { service.loadSeriesInfo(c.username, c.password, seriesId) }, seriesId, c)
            }
            // Only details that were parsed successfully are cached.
            seriesDetailsCache[seriesId] = details
            details
        }
    }

    private fun parseSeriesInfo(
        root: JsonElement,
        seriesId: String,
        c: Credentials
    ): SeriesDetails {
        // A root that is not a JSON object fails with INVALID_RESPONSE.
        val obj = root.asObjectOrNull() ?: throw AppException(AppError.INVALID_RESPONSE)
        val info = obj.get("info").asObjectOrNull()
        // A series already in the catalog is preferred. The info block then only fills its blank
        // poster, backdrop, plot and genre.
        val known = _series.value.firstOrNull { it.id == seriesId }
        val rawTitle = info?.string("title")?.takeIf { it.isNotBlank() }
            ?: info?.string("name").orEmpty()
        // With no catalog entry, the title comes from info title, then info name, then "#" plus
        // the id.
        val baseSeries = known ?: Series(
            id = seriesId,
            title = rawTitle.ifBlank { "#$seriesId" },
            year = info?.string("year"),
            rating = info?.string("rating")?.toDoubleOrNull()?.takeIf { value -> value > 0.0 },
            posterUrl = "",
            backdropUrl = "",
            plot = "",
            genre = "",
            categoryIds = emptyList(),
            lastModified = 0L,
            searchKey = rawTitle.normalizedForSearch()
        )
        val enrichedSeries = baseSeries.copy(
            posterUrl = baseSeries.posterUrl.ifBlank { info?.string("cover").orEmpty() },
            backdropUrl = baseSeries.backdropUrl.ifBlank { firstString(info?.get("backdrop_path")) },
            plot = baseSeries.plot.ifBlank { info?.string("plot").orEmpty() },
            genre = baseSeries.genre.ifBlank { info?.string("genre").orEmpty() }
        )
        val seasonNames = HashMap<Int, String>()
        // Season names are keyed by season number. Entries without a number, or with a blank name,
        // are ignored.
        obj.get("seasons").asArrayOrEmpty().forEach { element ->
            val season = element.asObjectOrNull() ?: return@forEach
            val number = season.intOf("season_number") ?: return@forEach
            season.string("name")?.takeIf { it.isNotBlank() }?.let { seasonNames[number] = it }
        }

        // "episodes" llega como objeto {temporada: [..]} o como array (plano o anidado).
        val episodesElement = obj.get("episodes")
        // When episodes is an object, each episode is paired with its group key, e.g. {"2": [...]}
        // gives group 2, and a non-numeric key gives null. Both array shapes give a null group.
        val rawEpisodes: List<Pair<Int?, JsonObject>> = when {
            episodesElement == null || episodesElement.isJsonNull -> emptyList()
            episodesElement.isJsonObject -> episodesElement.asJsonObject.entrySet().flatMap { entry ->
                val group = entry.key.trim().toIntOrNull()
                entry.value.asArrayOrEmpty().mapNotNull { element -> element.asObjectOrNull()?.let { group to it } }
            }
            episodesElement.isJsonArray -> episodesElement.asJsonArray.flatMap { element ->
                if (element.isJsonArray) {
                    element.asJsonArray.mapNotNull { nested -> nested.asObjectOrNull()?.let { null to it } }
                } else {
                    element.asObjectOrNull()?.let { listOf(null to it) } ?: emptyList()
                }
            }
            else -> emptyList()
        }

        // The index runs across all raw episodes in every group, so the fallback number is the
        // position in the whole list plus one. Episodes without an id are dropped, and distinctBy
        // keeps the first of any repeated id.
        val episodes = rawEpisodes.mapIndexedNotNull { index, (group, episodeObj) ->
            val id = episodeObj.string("id")?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapIndexedNotNull null
            val number = episodeObj.intOf("episode_num") ?: (index + 1)
            val extension = episodeObj.string("container_extension")?.trim()?.takeIf { it.isNotEmpty() } ?: "mp4"
            val epInfo = episodeObj.get("info").asObjectOrNull()
            // La temporada del episodio manda; si falta, la clave del grupo y luego 1.
            val seasonNumber =
                episodeObj.intOf("season") ?: group ?: 1
            // Duration uses duration_secs when present; otherwise it parses the duration text,
            // e.g. "00:45:10" gives 2,710.
            Episode(
                id = id,
                seasonNumber = seasonNumber,
                number = number,
                title = cleanEpisodeTitle(episodeObj.string("title"), number),
                plot = epInfo?.string("plot")?.trim().orEmpty(),
                imageUrl = epInfo?.string("movie_image")?.trim().orEmpty(),
                durationSecs = epInfo?.intOf("duration_secs")
                    ?: parseClockDuration(epInfo?.string("duration")),
                containerExtension = extension,
                streamUrl = buildStreamUrl(c, MediaType.EPISODE, id, extension)
            )
        }.distinctBy { it.id }

        // Episodes are grouped by their final season number, and each season takes its name from
        // seasonNames or an empty string.
        val seasons = episodes.groupBy { it.seasonNumber }
            .map { (number, list) ->
                Season(
                    number = number,
                    name = seasonNames[number].orEmpty(),
                    episodes = list.sortedWith(SeriesEpisodeComparator())
                )
            }
            .sortedWith(SeasonNumberComparator())

        return SeriesDetails(enrichedSeries, seasons)
    }

    // endregion

    // region EPG

    /** Programacion corta (now/next) para un canal. Best effort: lista vacia ante cualquier fallo. */
    suspend fun getShortEpg(channelId: String): List<EpgProgram> = withContext(Dispatchers.IO) {
        // Demo mode returns the generated demo EPG for the id, or an empty list for an unknown id.
        if (_session.isDemoMode) return@withContext DemoContent.shortEpg[channelId].orEmpty()
        // A stored URL that cannot be parsed gives an empty list; a failed request does the same
        // through optionalCall.
        val parsed = parseServerInput(_session.serverUrl) ?: return@withContext emptyList()
        val c = Credentials(parsed.baseUrl, _session.username, _session.password, _session.liveFormat)
        val service = api ?: createApi(c.baseUrl).also { api = it }
        val obj = optionalCall { service.loadShortEpg(c.username, c.password, channelId) } ?: return@withContext emptyList()
        obj.get("epg_listings").asArrayOrEmpty().mapNotNull { element ->
            val listing = element.asObjectOrNull() ?: return@mapNotNull null
            // Start and end are decoded only to skip listings that have neither. The times
            // themselves come from the numeric timestamps, and a missing one becomes 0 ms.
            val start = decodeBase64(listing.string("start"))
            val end = decodeBase64(listing.string("end"))
            if (start.isEmpty() && end.isEmpty()) return@mapNotNull null
            // Xtream timestamps are epoch seconds.
            EpgProgram(
                title = decodeBase64(listing.string("title")),
                description = decodeBase64(listing.string("description")),
                startMillis = (listing.string("start_timestamp")?.trim()?.toLongOrNull() ?: 0L) * 1000L,
                endMillis = (listing.string("stop_timestamp")?.trim()?.toLongOrNull() ?: 0L) * 1000L
            )
        }
    }

    // endregion

    // region Busqueda

    /** Busqueda unificada en hasta [limit] resultados por seccion, en un hilo de CPU. */
    suspend fun search(query: String, limit: Int = 80): SearchResults = withContext(Dispatchers.Default) {
        // Every word must match, and prefix matches come first.
        searchResults(query, limit)
    }

    // endregion

    // region Reproduccion

    fun playableFor(progress: WatchProgress): PlayableMedia = PlayableMedia(
        type = progress.type,
        itemId = progress.itemId,
        title = progress.title,
        subtitle = progress.subtitle,
        streamUrl = streamUrlFor(progress.type, progress.itemId, progress.containerExtension),
        posterUrl = progress.posterUrl,
        containerExtension = progress.containerExtension,
        seriesId = progress.seriesId,
        seriesTitle = progress.seriesTitle,
        seasonNumber = progress.seasonNumber,
        episodeNumber = progress.episodeNumber
    )

    /**
     * Rebuilds the URL from the current session instead of a stored one. Demo mode looks the id up
     * in DemoContent. Live uses the session's live format and ignores the stored extension; other
     * types default a blank extension to mp4.
     */
    private fun streamUrlFor(type: MediaType, id: String, extension: String): String {
        if (_session.isDemoMode) return DemoContent.streamUrl(id).orEmpty()
        val parsed = parseServerInput(_session.serverUrl) ?: return ""
        val c = Credentials(parsed.baseUrl, _session.username, _session.password, _session.liveFormat)
        val ext = if (type == MediaType.LIVE) c.liveFormat else extension.ifBlank { "mp4" }
        return buildStreamUrl(c, type, id, ext)
    }

    /**
     * For example, a MOVIE with id 42, extension mkv and user "a b" gives baseUrl + "movie/a%20b/"
     * + the encoded password + "/42.mkv".
     */
    private fun buildStreamUrl(c: Credentials, type: MediaType, id: String, extension: String): String {
        // The when has no else, so a new MediaType value does not compile until it gets a segment
        // here.
        val segment = when (type) {
            MediaType.LIVE -> "live"
            MediaType.MOVIE -> "movie"
            MediaType.EPISODE -> "series"
        }
        // Formato Xtream: base/tipo/usuario/password/id.extension
        return "${c.baseUrl}$segment/${Uri.encode(c.username)}/${Uri.encode(c.password)}/$id.$extension"
    }

    // endregion

    // region API

    internal fun createApi(baseUrl: String): XtreamCodesApi =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(LenientGson.instance))
            .build()
            .create(XtreamCodesApi::class.java)

    /** Ejecuta una llamada a la API traduciendo los errores a [AppException]. */
    internal suspend fun <T> callApi(block: suspend () -> T): T = try {
        block()
    } catch (error: CancellationException) {
        // Cancellation passes through unchanged, so it is not reported as an error.
        throw error
    } catch (error: AppException) {
        // An already-classified error from a nested call passes through without being wrapped
        // again.
        throw error
    } catch (error: HttpException) {
        // 401 and 403 become AUTH_FAILED; any other HTTP code, e.g. 500, becomes NETWORK.
        val kind = if (error.code() == 401 || error.code() == 403) AppError.AUTH_FAILED else AppError.NETWORK
        throw AppException(kind, "HTTP ${error.code()}")
    } catch (error: MalformedJsonException) {
        // Gson's MalformedJsonException extends IOException, so this catch must stay above the
        // IOException one; otherwise bad JSON would be reported as NETWORK.
        throw AppException(AppError.INVALID_RESPONSE, error.message)
    } catch (error: IOException) {
        throw AppException(AppError.NETWORK, error.message)
    } catch (error: JsonParseException) {
        throw AppException(AppError.INVALID_RESPONSE, error.message)
    } catch (error: Exception) {
        // Only unexpected exceptions are reported to the crash reporter.
        CrashReporter.logNonFatal(error, "xtream_api")
        throw AppException(AppError.UNKNOWN, error.message)
    }

    /** Como [callApi], pero devuelve null si la llamada falla. */
    private suspend fun <T> optionalCall(block: suspend () -> T): T? = try {
        // callApi turns every other Exception into AppException, so only cancellation and Errors
        // get past this catch.
        callApi(block)
    } catch (error: AppException) {
        null
    }

    // endregion

    // region Utilidades

    /**
     * Categorias del servidor que tienen al menos un elemento, con su conteo.
     * Los elementos sin ninguna categoria conocida se agrupan en "__other__".
     */
    private fun <T> buildCategories(
        serverCategories: List<XtreamCategory>,
        items: List<T>,
        idsOf: (T) -> List<String>
    ): List<Category> {
        // Counts items per category id; an item in two categories counts in both.
        val counts = HashMap<String, Int>()
        items.forEach { item ->
            idsOf(item).forEach { id -> counts[id] = (counts[id] ?: 0) + 1 }
        }
        val categories = LinkedHashMap<String, Category>()
        serverCategories.forEach { category ->
            val id = category.categoryId?.trim().orEmpty()
            val count = counts[id] ?: 0
            // A server category is kept only if its id is non-empty, it has at least one item and
            // the id has not been seen before; a blank name falls back to the id.
            if (id.isNotEmpty() && count > 0 && !categories.containsKey(id)) {
                val name = category.categoryName?.trim().orEmpty().ifEmpty { id }
                categories[id] = Category(id, name, count)
            }
        }
        // Example: items with ids [a], [a, x] and [], and server categories a and b. Counts are a
        // = 2 and x = 1, and b is dropped at 0. Only [] has no kept category, so the result is
        // a(2) then OTHER(1).
        val uncategorized = items.count { item -> idsOf(item).none { it in categories } }
        // OTHER is appended last and has an empty name.
        return if (uncategorized > 0) categories.values + Category(CategoryIds.OTHER, "", uncategorized)
        else categories.values.toList()
    }

    /** Une el category_id simple (primero) con la lista category_ids, sin vacios ni repetidos. */
    private fun categoryIdsOf(ids: JsonElement?, single: String?): List<String> {
        // Non-primitive entries and blank strings are dropped.
        val many = ids.asArrayOrEmpty().mapNotNull { element ->
            if (element.isJsonPrimitive) element.asString.trim().takeIf { it.isNotEmpty() } else null
        }
        val first = single?.trim()?.takeIf { it.isNotEmpty() }
        // Example: single " 5 " and ids ["3", "5", ""] give ["5", "3"].
        return (listOfNotNull(first) + many).distinct()
    }

    /** Usa TS solo si el servidor lo ofrece y no ofrece HLS; si no, m3u8. */
    internal fun preferredLiveFormat(formats: JsonElement?): String {
        // Formats are compared in lower case.
        val list = formats.asArrayOrEmpty().mapNotNull { element ->
            if (element.isJsonPrimitive) element.asString.lowercase(Locale.ROOT) else null
        }
        // ["TS"] gives ts; ["ts", "m3u8"] gives m3u8; an empty or missing list gives m3u8.
        return if (list.isNotEmpty() && "m3u8" !in list && "hls" !in list && "ts" in list) "ts" else "m3u8"
    }

    /**
     * An expDate that cannot be parsed becomes 0; other missing fields become empty strings.
     */
    internal fun XtreamUserInfo.toAccountInfo(): AccountInfo = AccountInfo(
        expDate?.trim()?.toLongOrNull() ?: 0L,
        maxConnections.orEmpty(),
        activeConnections.orEmpty(),
        status.orEmpty()
    )

    private fun cleanEpisodeTitle(raw: String?, number: Int): String {
        val trimmed = raw?.trim().orEmpty()
        // The lazy prefix removes text up to the first season-episode code, e.g. "Show S01E02 -
        // Pilot" becomes "Pilot". If nothing would remain, the trimmed original is returned.
        val cleaned = EPISODE_CODE_PREFIX.replace(trimmed, "").trim()
        return cleaned.ifEmpty { trimmed }
    }

    /** Convierte "HH:MM:SS" (o "MM:SS") a segundos. */
    private fun parseClockDuration(value: String?): Int =
        value?.trim()?.split(":")?.mapNotNull { it.toIntOrNull() }?.fold(0) { acc, part -> acc * 60 + part } ?: 0

    private fun decodeBase64(value: String?): String {
        // Null or blank input gives an empty string.
        if (value.isNullOrBlank()) return ""
        return try {
            String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8).trim()
        } catch (error: IllegalArgumentException) {
            // Input that is not valid Base64 is returned unchanged and untrimmed.
            value
        }
    }

    private fun firstString(element: JsonElement?): String = when {
        element == null || element.isJsonNull -> ""
        // For an array, takes the first primitive element; objects and empty arrays give an empty
        // string.
        element.isJsonArray -> element.asJsonArray.firstOrNull { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        element.isJsonPrimitive -> element.asString.trim()
        else -> ""
    }

    private fun JsonElement?.asObjectOrNull(): JsonObject? =
        if (this != null && isJsonObject) asJsonObject else null

    /**
     * A new empty JsonArray lets callers iterate without null checks.
     */
    private fun JsonElement?.asArrayOrEmpty(): JsonArray =
        if (this != null && isJsonArray) asJsonArray else JsonArray()

    private fun JsonObject.string(name: String): String? {
        val element = get(name) ?: return null
        // JsonNull, objects and arrays give null; numbers and booleans come back as their text.
        return if (element.isJsonPrimitive) element.asString else null
    }

    private fun JsonObject.intOf(name: String): Int? {
        val text = string(name)?.trim() ?: return null
        // Falls back to parsing a decimal and truncating it, e.g. "3.0" and "3.7" both give 3.
        return text.toIntOrNull() ?: text.toDoubleOrNull()?.toInt()
    }

    // endregion

    internal data class Credentials(
        val baseUrl: String,
        val username: String,
        val password: String,
        val liveFormat: String
    )

    /**
     * Result of parseServerInput; baseUrl ends with a slash, and username and password are null
     * when the query lacks them.
     */
    data class ServerInput(
        val baseUrl: String,
        val username: String?,
        val password: String?
    )
}
