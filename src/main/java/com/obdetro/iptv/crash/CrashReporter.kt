package com.obdetro.iptv.crash

import android.content.Context
import android.os.Build
import com.obdetro.iptv.BuildConfig
import com.google.gson.JsonObject
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * On-device crash collection with upload to a reporting endpoint.
 *
 * Two feeds land in the same queue:
 *  - FATAL: a global [Thread.setDefaultUncaughtExceptionHandler] writes a JSON report to a
 *    private files dir, then uploads it (on the next launch).
 *  - NON-FATAL: [logNonFatal] captures handled exceptions and reports immediately.
 *
 * Reporting can be turned off in Settings (default ON); turning it off deletes queued reports.
 * Registered sensitive values and stream-route / query credentials are scrubbed from the
 * message and stack; the install id is a random UUID.
 */
object CrashReporter {

    private const val PREFS = "rnx_crash_reporter"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_INSTALL_ID = "install_id"
    private const val REPORTS_DIR = "crash_reports"
    /** Where reports are posted; a run or test may point it at a local server. */
    internal var endpoint = BuildConfig.CRASH_ENDPOINT
    private const val MAX_STACKTRACE_CHARS = 60_000
    private const val MAX_PENDING_REPORTS = 20
    private const val MAX_REPORT_AGE_MS = 30L * 24 * 60 * 60 * 1000
    /** Ignore credential-looking substrings shorter than this to avoid scrubbing the word "null" etc. */
    private const val MIN_SECRET_LENGTH = 5

    private val STREAM_CREDENTIALS = Regex("/(live|movie|series|timeshift)/[^/\\s]+/[^/\\s]+/")
    private val QUERY_CREDENTIALS = Regex("(?i)(username|password)=[^&\\s\"']+")
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private lateinit var appContext: Context
    /** Values to scrub out of captured traces. */
    private var sensitiveValues: () -> List<String> = { emptyList() }
    /**
     * A single worker thread keeps writes, uploads and deletions in order, so two runs never touch
     * the same file. Being a daemon, it does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "rnx-crash-reporter").apply { isDaemon = true }
    }
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    fun install(context: Context, sensitiveValues: () -> List<String>) {
        appContext = context.applicationContext
        this.sensitiveValues = sensitiveValues
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                // runCatching keeps a failure in building or writing the report from replacing the
                // original crash. The previous handler still runs either way.
                if (isEnabled()) writeReport(buildReport(throwable, thread.name, fatal = true))
            }
            // Chaining keeps the earlier handler's behaviour, including the platform's default
            // termination.
            previous?.uncaughtException(thread, throwable)
        }
        uploadPending()
    }

    /**
     * This returns false before install, so every public call made earlier does nothing.
     */
    fun isEnabled(): Boolean =
        ::appContext.isInitialized && prefs().getBoolean(KEY_ENABLED, true)

    fun setEnabled(enabled: Boolean) {
        if (!::appContext.isInitialized) return
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply()
        // Deletion also goes through the executor, so it never races an upload that is already
        // running.
        if (enabled) uploadPending() else executor.execute {
            reportsDir().listFiles()?.forEach { it.delete() }
        }
    }

    /** Record a handled but meaningful error. No-op unless reporting is enabled. */
    fun logNonFatal(throwable: Throwable, where: String) {
        if (!isEnabled()) return
        val thread = Thread.currentThread().name
        // The caller's thread name is read here, before the executor thread takes over.
        executor.execute {
            runCatching {
                writeReport(buildReport(throwable, thread, fatal = false, where = where))
                uploadBlocking() // this report plus anything queued before it
            }
        }
    }

    /** Try to flush locally queued reports in the background (e.g. after a fatal crash). */
    fun uploadPending() {
        if (!::appContext.isInitialized) return
        executor.execute { runCatching { uploadBlocking() } }
    }

    /**
     * Upload queued reports one by one, oldest first. Runs on [executor] so queued files can't be
     * uploaded twice. Keeps a file on transport failure or other server errors (retry later) and
     * drops server-rejected payloads (otherwise one bad file loops forever).
     */
    private fun uploadBlocking() {
        // The setting is checked again because it may have been switched off after this task was
        // queued.
        if (!isEnabled()) return
        val files = reportsDir().listFiles { f -> f.isFile && f.name.endsWith(".json") }
            ?.sortedBy { it.lastModified() } ?: return
        val now = System.currentTimeMillis()
        for (file in files) {
            // 30 days is 2,592,000,000 ms. Older reports are deleted without being sent.
            if (now - file.lastModified() > MAX_REPORT_AGE_MS) { file.delete(); continue }
            val request = Request.Builder()
                .url(endpoint)
                .header("User-Agent", "RNXIPTV/${BuildConfig.VERSION_NAME} (Android)")
                .post(file.readText().toRequestBody(JSON))
                .build()
            try {
                client.newCall(request).execute().use { resp ->
                    when {
                        resp.code in 200..299 -> file.delete()
                        // Payloads the server rejects are dropped so they are not retried forever.
                        // Any other status ends the pass and leaves this and later files queued.
                        resp.code == 400 || resp.code == 413 || resp.code == 422 -> file.delete()
                        else -> return // transient server trouble; try again next time
                    }
                }
            } catch (e: IOException) {
                return // network unavailable; try again later
            }
        }
    }

    private fun buildReport(
        throwable: Throwable,
        threadName: String,
        fatal: Boolean,
        where: String? = null,
    ): JsonObject {
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))
        val stack = sw.toString()
        var root: Throwable = throwable
        // Walks to the deepest cause. The identity check stops at a throwable that names itself as
        // its own cause.
        while (root.cause != null && root.cause !== root) root = root.cause!!

        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(System.currentTimeMillis())

        return JsonObject().apply {
            addProperty("report_id", UUID.randomUUID().toString())
            addProperty("type", if (fatal) "fatal" else "non_fatal")
            addProperty("occurred_at", iso)
            addProperty("app_id", BuildConfig.APPLICATION_ID)
            addProperty("version_name", BuildConfig.VERSION_NAME)
            addProperty("version_code", BuildConfig.VERSION_CODE)
            addProperty("build_type", BuildConfig.BUILD_TYPE)
            addProperty("install_id", installId())
            addProperty("android_release", Build.VERSION.RELEASE)
            addProperty("android_sdk", Build.VERSION.SDK_INT)
            addProperty("manufacturer", Build.MANUFACTURER)
            addProperty("model", Build.MODEL)
            addProperty("locale", Locale.getDefault().toLanguageTag())
            addProperty("thread", threadName)
            addProperty("context", where)
            addProperty("exception", throwable.javaClass.name)
            addProperty("message", sanitize(throwable.message.orEmpty()))
            addProperty("root_cause", root.javaClass.name + ": " + sanitize(root.message.orEmpty()))
            // The trace is scrubbed before it is truncated, so a cut cannot split a secret and let
            // part of it escape matching.
            addProperty("stacktrace", sanitize(stack).take(MAX_STACKTRACE_CHARS))
        }
    }

    /**
     * Scrub credentials from the payload. Only the *exact* sensitive values and the credentials
     * inside stream-route URLs and username/password query parameters are redacted, so the
     * diagnostic class/message/stack survive.
     */
    private fun sanitize(text: String): String {
        var out = text
        // A throwing supplier is treated as an empty list, so scrubbing still runs.
        runCatching { sensitiveValues() }.getOrDefault(emptyList())
            .filter { it.length >= MIN_SECRET_LENGTH }
            .forEach { out = out.replace(it, "***") }
        out = STREAM_CREDENTIALS.replace(out, "/$1/***/***/")
        // The match is case-insensitive. Each value ends at '&', whitespace or a quote.
        out = QUERY_CREDENTIALS.replace(out, "$1=***")
        return out
    }

    private fun writeReport(report: JsonObject) {
        val dir = reportsDir()
        // Keeps the newest 19 files and deletes the rest, so the queue holds at most 20 once the
        // new report is written. It counts every file in the directory, not only .json ones.
        dir.listFiles()?.sortedByDescending { it.lastModified() }
            ?.drop(MAX_PENDING_REPORTS - 1)
            ?.forEach { it.delete() }
        // The file name is the millisecond timestamp plus the first 8 characters of the report
        // UUID.
        val shortId = report["report_id"].asString.take(8)
        File(dir, "${System.currentTimeMillis()}_$shortId.json").writeText(report.toString())
    }

    private fun installId(): String {
        val prefs = prefs()
        prefs.getString(KEY_INSTALL_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        // commit() writes the new id synchronously.
        // This matters on the fatal path, where the process may end right after the handler
        // returns.
        prefs.edit().putString(KEY_INSTALL_ID, id).commit()
        return id
    }

    private fun prefs() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun reportsDir(): File = File(appContext.filesDir, REPORTS_DIR).apply { mkdirs() }
}
