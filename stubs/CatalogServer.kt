// Stand-in for the catalogue host, which is not reachable here: a loopback HTTP server for the
// files in stubs/catalog/, on the port of the catalog_url setting.
package com.pelrirel.music.refreshing

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI

object CatalogServer {

    fun start(url: String): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", URI(url).port), 0).apply {
            createContext("/") { exchange ->
                val file = File("stubs/catalog", exchange.requestURI.path)
                if (file.isFile) {
                    val bytes = file.readBytes()
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
                exchange.close()
            }
            start()
        }
}
