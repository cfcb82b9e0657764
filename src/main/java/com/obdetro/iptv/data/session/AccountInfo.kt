package com.obdetro.iptv.data.session

/**
 * Account-level info kept with the session.
 *
 * - expTimestamp: account expiry timestamp.
 * - maxConnections / activeConnections: kept as the strings they were given as.
 * - status: the account's status string.
 */
data class AccountInfo(
    val expTimestamp: Long,
    val maxConnections: String,
    val activeConnections: String,
    val status: String
)
