package snr.keikopos.stubs

// Stand-in for the cloud server (CLOUD_VPS mode): keeps each tenant's uploaded database file and
// AI config under StandInServer.dataDir/tenants/<e-mail>/, and answers the sync calls (ping, push,
// master pull) with the program's own server handlers over that tenant's database.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONObject
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.services.SyncHandlers
import java.io.File

object CloudStandIn {
    private val databases = mutableMapOf<String, KeikoDatabase>()

    fun tenantDir(tenant: String): File =
        File(StandInServer.dataDir, "tenants/${tenant.ifBlank { "_" }.replace(Regex("[^A-Za-z0-9@._-]"), "_")}").apply { mkdirs() }

    private val HttpExchange.tenant get() = requestHeaders.getFirst("X-Tenant").orEmpty()

    private fun database(tenant: String) = synchronized(databases) {
        databases.getOrPut(tenant) { KeikoDatabase(File(tenantDir(tenant), "keikopos.db").path) }
    }

    val routes: Map<String, HttpHandler> = (SyncHandlers.routes { database(it.tenant) } + mapOf(
        "/auth/upload-database" to HttpHandler { ex ->
            val bytes = ex.requestBody.readBytes()
            synchronized(databases) { databases.remove(ex.tenant) }
            File(tenantDir(ex.tenant), "keikopos.db").writeBytes(bytes)
            ex.reply(200, JSONObject(mapOf("success" to true, "message" to "${bytes.size} byte disimpan untuk ${ex.tenant}")).toString())
        },
        "/ocr/config" to HttpHandler { ex ->
            val file = File(tenantDir(ex.tenant), "ocr.json")
            if (ex.requestMethod == "POST") file.writeBytes(ex.requestBody.readBytes())
            ex.reply(200, if (file.exists()) file.readText() else "{}")
        }
    )).mapValues { SyncHandlers.guarded(it.value) }
}
