package snr.keikopos.feature.transaksi.pembelian.ocr

import org.json.JSONObject
import snr.keikopos.services.HttpClientHelper

/** Client of the OCR/AI server, scoped to one tenant (the account e-mail). */
class OcrClient(private val ServerUrl: String, private val TenantId: String) {
    /** Stores the tenant's AI config on the server so its other devices can use it; true when taken. */
    suspend fun saveConfigToServer(apiKey: String, model: String, providers: String, baseUrl: String): Boolean {
        val body = JSONObject(mapOf("apiKey" to apiKey, "model" to model, "providers" to providers, "baseUrl" to baseUrl))
        return HttpClientHelper.request("${ServerUrl.trimEnd('/')}/ocr/config", body.toString().toByteArray(), TenantId).ok
    }

    fun close() {}
}
