package snr.keikopos.feature.transaksi.pembelian.ocr

import org.json.JSONObject
import java.io.File
import java.io.IOException
import snr.keikopos.services.HttpClientHelper

/** One line read from a supplier's invoice. */
data class OcrItem(val kode: String, val nama: String, val qty: Double, val harga: Double)

/** Client of the OCR/AI server, scoped to one tenant (the account e-mail). */
class OcrClient(private val serverUrl: String, private val tenantId: String) {
    /** Stores the tenant's AI config on the server so its other devices can use it; true when taken. */
    suspend fun saveConfigToServer(apiKey: String, model: String, providers: String, baseUrl: String): Boolean {
        // The four settings go to the server as one JSON object.
        val body = JSONObject(mapOf("apiKey" to apiKey, "model" to model, "providers" to providers, "baseUrl" to baseUrl))
        return HttpClientHelper.request("${serverUrl.trimEnd('/')}/ocr/config", body.toString().toByteArray(), tenantId).ok
    }

    /** Reads the invoice file into lines (code, name, qty, price); the server answers one tab-separated line each. */
    suspend fun readFaktur(file: File): List<OcrItem> {
        // The whole file is read into memory and sent as the request body.
        val result = HttpClientHelper.request("${serverUrl.trimEnd('/')}/ocr/faktur", file.readBytes(), tenantId)
        if (!result.ok) throw IOException("Server OCR menjawab ${result.status}: ${result.body}")
        return result.body.lines().filter { it.isNotBlank() }.map {
            // A line needs at least four tab-separated fields, and extra ones are ignored. A short
            // line or a non-numeric qty or price throws, and that fails the whole read.
            val (kode, nama, qty, harga) = it.split('\t')
            OcrItem(kode, nama, qty.toDouble(), harga.toDouble())
        }
    }

    /**
     * Holds nothing to release.
     */
    fun close() {}
}
