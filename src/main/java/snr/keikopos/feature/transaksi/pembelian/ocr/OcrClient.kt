package snr.keikopos.feature.transaksi.pembelian.ocr

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** One line read from a supplier's invoice. */
data class OcrItem(val kode: String, val nama: String, val qty: Double, val harga: Double)

/** The AI/OCR invoice reader of a tenant (the account e-mail) on the app's server. */
class OcrClient(val ServerUrl: String, val TenantId: String) : Closeable {
    private val http = HttpClient.newHttpClient()

    /** Reads the invoice file into lines (code, name, qty, price); the server answers one tab-separated line each. */
    fun readFaktur(file: File): List<OcrItem> {
        val request = HttpRequest.newBuilder(URI.create(ServerUrl.trimEnd('/') + "/ocr/faktur"))
            .header("X-Tenant", TenantId)
            .POST(HttpRequest.BodyPublishers.ofByteArray(file.readBytes()))
            .build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() != 200) throw IOException("Server OCR menjawab ${response.statusCode()}: ${response.body()}")
        return response.body().lines().filter { it.isNotBlank() }.map {
            val (kode, nama, qty, harga) = it.split('\t')
            OcrItem(kode, nama, qty.toDouble(), harga.toDouble())
        }
    }

    override fun close() {
        (http as Any as? AutoCloseable)?.close()
    }
}

/** The app's server: system property `keikopos.cloud.url`, else the stand-in server on this machine. */
fun ocrServerUrl(): String = System.getProperty("keikopos.cloud.url") ?: "http://127.0.0.1:9090"
