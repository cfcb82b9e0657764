package com.obdetro.iptv.data.session

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

/**
 * App-wide session persistence.
 *
 * Holds the logged-in state in SharedPreferences so it survives restarts
 * until the user logs out. Account info (expiry / connections / status) is
 * stored via [updateAccountInfo].
 */
class SessionManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )

    val isLoggedIn: Boolean
        get() = prefs.getBoolean(KEY_IS_LOGGED_IN, false)

    /** True when the current session was the demo/test-account shortcut. */
    val isDemoMode: Boolean
        get() = prefs.getBoolean(KEY_IS_DEMO_MODE, false)

    val serverUrl: String
        get() = prefs.getString(KEY_SERVER_URL, null).orEmpty()

    val username: String
        get() = prefs.getString(KEY_USERNAME, null).orEmpty()

    val password: String
        get() = prefs.getString(KEY_PASSWORD, null).orEmpty()

    /** Whether the customer asked to remember their credentials. */
    val rememberUser: Boolean
        get() = prefs.getBoolean(KEY_REMEMBER_USER, true)

    // Account info (persisted across restarts)
    val expTimestamp: Long
        get() = prefs.getLong(KEY_EXP_TIMESTAMP, 0L)

    val maxConnections: String
        get() = prefs.getString(KEY_MAX_CONNECTIONS, null).orEmpty()

    val activeConnections: String
        get() = prefs.getString(KEY_ACTIVE_CONNECTIONS, null).orEmpty()

    val accountStatus: String
        get() = prefs.getString(KEY_STATUS, null).orEmpty()

    /** Preferred live-stream format; defaults to "m3u8". */
    val liveFormat: String
        get() = prefs.getString(KEY_LIVE_FORMAT, null) ?: "m3u8"

    /**
     * Identifier for the current real Xtream account — a hash of the
     * lower-cased server URL + username.
     *
     * Demo and guest mode have their own separate scopes so their data never
     * mixes with a real account.
     */
    val accountScope: String
        get() {
            // Not-logged-in wins over a leftover demo flag, and demo is checked before the URL and
            // username so a demo session never hashes credentials left behind by "Remember user".
            if (!isLoggedIn) return "guest"
            if (isDemoMode) return "demo"
            val key = "${serverUrl.lowercase()}|${username}"
            // 16 of the 64 hex chars are kept, so a scope is always "acct_" plus 16 lowercase hex
            // chars, 21 chars in all.
            return "acct_" + sha256(key).take(16)
        }

    /** Save a logged-in Xtream session together with its account info. */
    fun saveXtreamSession(
        url: String,
        user: String,
        pass: String,
        remember: Boolean,
        account: AccountInfo,
        liveFormat: String
    ) {
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putBoolean(KEY_IS_DEMO_MODE, false)
            .putString(KEY_SERVER_URL, url)
            .putString(KEY_USERNAME, user)
            .putString(KEY_PASSWORD, pass)
            .putBoolean(KEY_REMEMBER_USER, remember)
            .putString(KEY_LIVE_FORMAT, liveFormat)
            .apply()
        // A second edit; apply() updates the in-memory prefs at once, so readers see both writes
        // right after this call returns.
        updateAccountInfo(account)
    }

    /** Persist updated account info. */
    fun updateAccountInfo(account: AccountInfo) {
        prefs.edit()
            .putLong(KEY_EXP_TIMESTAMP, account.expTimestamp)
            .putString(KEY_MAX_CONNECTIONS, account.maxConnections)
            .putString(KEY_ACTIVE_CONNECTIONS, account.activeConnections)
            .putString(KEY_STATUS, account.status)
            .apply()
    }

    /**
     * Save the demo/test-account session. No credentials are stored — only
     * the logged-in + demo flags.
     */
    fun saveDemoSession() {
        // Server URL and username from an earlier remembered login are left in place; accountScope
        // still returns "demo" because it checks the demo flag first.
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putBoolean(KEY_IS_DEMO_MODE, true)
            .apply()
    }

    /**
     * Sign the customer out and clear the stored session.
     *
     * If "Remember user" was ticked, only the server URL and username are
     * kept (to prefill the form); the password is dropped.
     */
    fun logout() {
        // Read before editing so the values can be written back after clear().
        val remember = rememberUser
        val oldServer = serverUrl
        val oldUser = username
        // clear() runs before the puts of the same editor, so only the remember flag (and, if set,
        // URL and username) survive; account info, live format and the demo flag are removed.
        val editor = prefs.edit().clear().putBoolean(KEY_REMEMBER_USER, remember)
        if (remember) {
            editor.putString(KEY_SERVER_URL, oldServer)
            editor.putString(KEY_USERNAME, oldUser)
        }
        editor.apply()
    }

    /**
     * Lowercase hex, two chars per byte, so always 64 chars.
     */
    private fun sha256(value: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        return md.digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    companion object {
        const val PREFS_NAME = "rnx_iptv_session"

        private const val KEY_IS_LOGGED_IN = "is_logged_in"
        private const val KEY_IS_DEMO_MODE = "is_demo_mode"
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_REMEMBER_USER = "remember_user"

        // Account info, persisted across restarts
        private const val KEY_EXP_TIMESTAMP = "exp_timestamp"
        private const val KEY_MAX_CONNECTIONS = "max_connections"
        private const val KEY_ACTIVE_CONNECTIONS = "active_connections"
        private const val KEY_STATUS = "status"

        private const val KEY_LIVE_FORMAT = "live_format"
    }
}
