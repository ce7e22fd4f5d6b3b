package snr.keikopos.feature.transaksi.pembelian.ocr

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** One line read from a supplier's invoice. */
data class OcrItem(val kode: String, val nama: String, val qty: Double, val harga: Double)

/**
 * The AI/OCR invoice reader of a tenant: reads a supplier's invoice into lines and keeps the
 * tenant's AI settings on the server.
 */
class OcrClient(val ServerUrl: String, val TenantId: String) : Closeable {
    private val http = HttpClient.newHttpClient()

    private fun post(path: String, body: ByteArray, contentType: String): String {
        val request = HttpRequest.newBuilder(URI.create(ServerUrl.trimEnd('/') + path))
            .header("X-Tenant-Id", TenantId)
            .header("Content-Type", contentType)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body))
            .build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() != 200) throw IOException("Server OCR menjawab ${response.statusCode()}: ${response.body()}")
        return response.body()
    }

    /** Reads the invoice file into lines (code, name, qty, price); the answer is one tab-separated line each. */
    fun readFaktur(file: File): List<OcrItem> =
        post("/ocr/faktur", file.readBytes(), "application/octet-stream").lines().filter { it.isNotBlank() }.map {
            val (kode, nama, qty, harga) = it.split('\t')
            OcrItem(kode, nama, qty.toDouble(), harga.toDouble())
        }

    fun saveConfigToServer(apiKey: String, model: String, providers: String, baseUrl: String): Boolean = try {
        val form = mapOf("apiKey" to apiKey, "model" to model, "providers" to providers, "baseUrl" to baseUrl)
            .entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, Charsets.UTF_8) }
        post("/ocr/config", form.toByteArray(), "application/x-www-form-urlencoded")
        true
    } catch (e: IOException) {
        false
    }

    override fun close() {
        (http as Any as? AutoCloseable)?.close()
    }
}

/** The reader's address: system property `keikopos.ocr.url`, else the stand-in server on this machine. */
fun ocrServerUrl(): String = System.getProperty("keikopos.ocr.url") ?: "http://127.0.0.1:9090"
