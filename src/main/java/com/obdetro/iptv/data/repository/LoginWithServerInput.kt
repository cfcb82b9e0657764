/*
 * Logs in from a typed server entry by first checking the credentials with an account-info call.
 * Only after that succeeds does it replace the repository's API, saved session, user-data scope
 * and cached catalog. A parse failure or empty credentials returns a failure before `_isLoggingIn`
 * is touched. An AppException becomes a failed Result, while any other exception propagates after
 * the finally block.
 */
package com.obdetro.iptv.data.repository

suspend fun IPTVRepository.loginWithServerInput(
    serverInput: String, user: String, pass: String, remember: Boolean,
): Result<Unit> {
    val parsed = parseServerInput(serverInput)
        ?: return Result.failure(AppException(AppError.INVALID_URL))
    // Typed values win once trimmed, and a blank one falls back to the parsed value. For example,
    // " x " gives "x", while "" with a parsed username "x" gives "x".
    val resolvedUser = user.trim().ifEmpty { parsed.username.orEmpty() }
    val resolvedPass = pass.trim().ifEmpty { parsed.password.orEmpty() }

    if (resolvedUser.isEmpty() || resolvedPass.isEmpty()) {
        return Result.failure(AppException(AppError.EMPTY_FIELDS))
    }
    _isLoggingIn.value = true
    return try {
        // The credentials are checked against the server before any session state is changed.
        val api = createApi(parsed.baseUrl)
        val auth = callApi { api.loadAccountInfo(resolvedUser, resolvedPass) }
        val info = auth.userInfo
        if (info != null && info.auth == 1) {
            val status = info.status.orEmpty()
            // A blank status passes, but any other status besides "Active", ignoring case, is
            // rejected.
            if (status.isNotBlank() && !status.equals("Active", ignoreCase = true)) {
                throw AppException(AppError.ACCOUNT_INACTIVE, status)
            }
            // Authenticated: switch the active session.
            catalogJob?.cancel()
            this@loginWithServerInput.api = api
            session.saveXtreamSession(
                parsed.baseUrl, resolvedUser, resolvedPass,
                remember, info.toAccountInfo(),
                preferredLiveFormat(info.allowedOutputFormats),
            )
            userData.switchScope(session.accountScope)
            // Old series details and catalog are dropped before refreshCatalog, so nothing from
            // the previous account is reused.
            seriesDetailsCache.clear()
            clearCatalog()
            refreshCatalog()
            Result.success(Unit)
        } else {
            // This is reached when userInfo is null or auth is not 1, and the server's message, if
            // any, goes with the error.
            throw AppException(AppError.AUTH_FAILED, info?.message)
        }
    } catch (e: AppException) {
        Result.failure(e)
    } finally {
        _isLoggingIn.value = false
    }
}
