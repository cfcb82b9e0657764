/*
 * Process-wide startup: installs the crash reporter with a lambda that supplies the repository's
 * sensitive values, and initialises the repository.
 */
package com.obdetro.iptv

import android.app.Application
import com.obdetro.iptv.crash.CrashReporter
import com.obdetro.iptv.data.repository.IPTVRepository

class RNXApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Crash handler'ı repository init'inden önce kur.
        CrashReporter.install(this) { IPTVRepository.sensitiveValues() }
        IPTVRepository.init(this)
    }
}
