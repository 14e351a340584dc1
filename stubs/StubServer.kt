// Shared plumbing of the replacements in stubs/: each is an HTTP server on loopback (a free port)
// that works from its request and the data files in stubs/data.
package com.belnevio.fm.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

abstract class StubServer : AutoCloseable {
    protected val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StubServer = apply { server.start() }

    override fun close() = server.stop(0)

    protected fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }

    protected fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String = "application/json; charset=utf-8") {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
        if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
        ex.close()
    }

    companion object {
        fun dataText(name: String): String = File("stubs/data", name).readText()
    }
}
