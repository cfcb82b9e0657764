package com.obdetro.iptv

import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.junit.rules.ExternalResource

/**
 * Starts the stubs/ Xtream stand-in (python3 stubs/xtream_server.py) on a free loopback port for
 * one test class, as the README's command does; [url] is what a user types as the server.
 */
class StandIn(val reports: File = kotlin.io.path.createTempDirectory("rnx-reports").toFile()) : AutoCloseable {
    val port: Int = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port/"
    private val process: Process = ProcessBuilder(
        "python3", "stubs/xtream_server.py", "--port", "$port", "--reports", reports.path
    ).redirectErrorStream(true).redirectOutput(File(reports, "server.log")).start()

    init {
        val deadline = System.currentTimeMillis() + 10_000
        while (!answers()) {
            check(System.currentTimeMillis() < deadline && process.isAlive) { "stand-in did not start" }
            Thread.sleep(100)
        }
    }

    private fun answers(): Boolean = try {
        (URL("${url}speedtest/ping").openConnection() as HttpURLConnection).run {
            connectTimeout = 500
            responseCode in 200..299
        }
    } catch (e: java.io.IOException) {
        false
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    /** One stand-in for a whole test class: `@get:ClassRule @JvmStatic val standIn = StandIn.PerClass()`. */
    class PerClass : ExternalResource() {
        private lateinit var standIn: StandIn
        val url get() = standIn.url
        val reports get() = standIn.reports

        override fun before() { standIn = StandIn() }

        override fun after() = standIn.close()
    }
}
