package snr.keikopos.stubs

// Stand-in for the outside servers (the cloud server, the PPOB provider, the OCR reader, the
// account service): one small JDK HttpServer on this machine. Each stand-in service adds its
// paths to `routes`; what they keep lives under `dataDir`.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object StandInServer {
    val dataDir: File
        get() = File(System.getProperty("keikopos.standin.dir") ?: System.getenv("KEIKOPOS_STANDIN_DIR")
            ?: "${System.getProperty("java.io.tmpdir")}/keikopos-standin").apply { mkdirs() }

    /** Each stand-in service's paths. */
    val routes: Map<String, HttpHandler> = CloudStandIn.routes + ("/ocr/faktur" to StandInOcr) + PpobStandIn.routes

    fun start(port: Int = 9090): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        routes.forEach { (path, handler) -> createContext(path, handler) }
        start()
    }
}

/** Answers [body] with [status]. */
fun HttpExchange.reply(status: Int, body: String, contentType: String = "application/json") {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", contentType)
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 9090
    StandInServer.start(port)
    println("Stand-in server on http://127.0.0.1:$port (data in ${StandInServer.dataDir})")
}
