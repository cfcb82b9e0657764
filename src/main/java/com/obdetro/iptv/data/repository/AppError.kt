/*
 * Lists the known failure categories that AppException carries.
 */
package com.obdetro.iptv.data.repository

/** Falhas conhecidas. */
enum class AppError {
    EMPTY_FIELDS,
    INVALID_URL,
    AUTH_FAILED,
    ACCOUNT_INACTIVE,
    NETWORK,
    INVALID_RESPONSE,
    NOT_FOUND,
    UNKNOWN,
}
