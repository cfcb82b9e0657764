/*
 * Load state of one catalog section, as published in catalogState.
 */
package com.obdetro.iptv.data.repository

enum class LoadStatus { IDLE, LOADING, READY, ERROR }
