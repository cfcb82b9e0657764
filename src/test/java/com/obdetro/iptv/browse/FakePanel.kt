package com.obdetro.iptv.browse

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/**
 * A loopback Xtream panel answering [answers] by action ("" = account info); actions in [failing]
 * answer HTTP 500. Shapes the stand-in's catalog has none of: repeated ids, equal numbers, failures.
 */
class FakePanel(private val answers: Map<String, String>) : AutoCloseable {
    @Volatile var failing: Set<String> = emptySet()
    /** Catalog answers wait until this opens (the account answer does not). */
    @Volatile var gate = CountDownLatch(0)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val action = Regex("action=([a-z_]+)").find(ex.requestURI.rawQuery.orEmpty())?.groupValues?.get(1).orEmpty()
            if (action.isNotEmpty()) gate.await()
            val body = (if (action in failing) "{}" else answers[action] ?: "[]").toByteArray()
            ex.sendResponseHeaders(if (action in failing) 500 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)

    companion object {
        const val ACCOUNT = """{"user_info":{"auth":1,"status":"Active","allowed_output_formats":["ts"]}}"""
    }
}
