/*
 * Exception carrying an AppError; its message is the detail, or else the error's name.
 */
package com.obdetro.iptv.data.repository

class AppException(val error: AppError, val detail: String? = null) : Exception(detail ?: error.name)
