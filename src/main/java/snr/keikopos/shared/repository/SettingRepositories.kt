package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import snr.keikopos.data.OperationMode
import snr.keikopos.data.SessionManager
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.OfflineTransaction
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.HttpClientHelper
import snr.keikopos.services.ServerManager
import snr.keikopos.services.SyncHandlers
import java.util.UUID

class LokasiRepository(private val db: KeikoDatabase) {
    suspend fun getAllLokasi(): List<LokasiModel> = withContext(Dispatchers.IO) {
        db.query("SELECT kode, nama FROM lokasi ORDER BY kode") { LokasiModel(it.getString(1), it.getString(2)) }
    }
}

/** A device that holds a terminal ID. */
data class BoundedDevice(val id: Int, val terminalId: String, val deviceId: String?, val deviceName: String?, val updatedAt: String?)

class BoundedDeviceRepository(private val db: KeikoDatabase) {
    private fun select(where: String, vararg args: Any?) = db.query("SELECT * FROM bounded_device $where", *args) {
        BoundedDevice(it.getInt("id"), it.getString("terminalId"), it.getString("deviceId"), it.getString("deviceName"), it.getString("updatedAt"))
    }

    suspend fun getAll(): List<BoundedDevice> = withContext(Dispatchers.IO) { select("ORDER BY terminalId") }

    suspend fun getByTerminalId(terminalId: String): BoundedDevice? = withContext(Dispatchers.IO) { select("WHERE terminalId = ?", terminalId).firstOrNull() }

    /** Binds [terminalId] to this device, releasing any terminal ID it held before. */
    suspend fun bind(terminalId: String, deviceId: String, deviceName: String) = withContext(Dispatchers.IO) {
        db.transaction {
            // This clears both this device's old binding and any other device holding terminalId.
            // Each terminal ID and each device then keeps at most one row.
            db.update("DELETE FROM bounded_device WHERE deviceId = ? OR terminalId = ?", deviceId, terminalId)
            // updatedAt is SQLite's local time, not UTC.
            db.update("INSERT INTO bounded_device (terminalId, deviceId, deviceName, updatedAt) VALUES (?, ?, ?, datetime('now','localtime'))", terminalId, deviceId, deviceName)
        }
    }

    suspend fun delete(id: Int) = withContext(Dispatchers.IO) { db.update("DELETE FROM bounded_device WHERE id = ?", id) }
}

data class UploadResponse(val success: Boolean, val message: String)

class AuthRepository {
    /** Uploads the raw database file to the cloud server under the account [email]. */
    suspend fun uploadDatabase(email: String, bytes: ByteArray): UploadResponse {
        val result = HttpClientHelper.request("${BaseUrl.ROOT_URL}/auth/upload-database", bytes, tenant = email)
        // A body that is not JSON gives null here. The upload then counts as failed, and the raw
        // body becomes the message.
        val json = runCatching { JSONObject(result.body) }.getOrNull()
        return UploadResponse(result.ok && json?.optBoolean("success") == true, json?.optString("message") ?: result.body)
    }
}

/** The queue of transactions made in LOCAL_LAN / CLOUD_VPS mode that the server has not taken yet. */
class SyncRepository(private val db: KeikoDatabase) {
    val allUnsyncedTransactions: List<OfflineTransaction>
        get() = db.query("SELECT * FROM stand_alone_transaction ORDER BY createdAt, rowid") {
            OfflineTransaction(it.getString("id"), it.getString("transaksi_id"), it.getString("type"), it.getString("payload"),
                it.getString("status"), it.getInt("attempts"), it.getString("createdAt"))
        }

    val allUnsyncedTransactionsFlow: Flow<List<OfflineTransaction>>
        get() = changes.map { allUnsyncedTransactions }.flowOn(Dispatchers.IO)

    /**
     * Queues the rows of transaction [transaksiId] from [tables] (matched on [keyColumn]) for the
     * server; in STAND_ALONE there is no server, and a LOCAL_LAN terminal running the Local Server
     * holds its documents in the server's database already: nothing is queued. Call it after the save.
     */
    fun enqueue(type: String, transaksiId: String, tables: List<String>, keyColumn: String = "noTrx") {
        // This returns before reading any rows, so nothing is queued or signalled.
        if (SessionManager.getInstance().operationMode == OperationMode.STAND_ALONE || ServerManager.holdsOwnDocuments()) return
        // The payload maps each table name to its rows with keyColumn equal to transaksiId.
        // keyColumn goes into the SQL text as it is.
        val payload = JSONObject(tables.associateWith { SyncHandlers.rows(db, it, "WHERE $keyColumn = ?", transaksiId) })
        db.update("INSERT INTO stand_alone_transaction (id, transaksi_id, type, payload) VALUES (?, ?, ?, ?)",
            UUID.randomUUID().toString(), transaksiId, type, payload.toString())
        // changes lives in the companion, so a write through any instance refreshes every flow.
        changes.value++
    }

    fun markFailed(id: String) {
        // A failed row stays queued; attempts counts the failures.
        db.update("UPDATE stand_alone_transaction SET status = 'Failed', attempts = attempts + 1 WHERE id = ?", id)
        changes.value++
    }

    fun deleteTransaction(transaksiId: String) {
        // This matches either the transaction's ID or the queue row's own id.
        db.update("DELETE FROM stand_alone_transaction WHERE transaksi_id = ? OR id = ?", transaksiId, transaksiId)
        changes.value++
    }

    companion object {
        private val changes = MutableStateFlow(0)
    }
}

/** Payload rows as JSON, for the push. */
internal fun OfflineTransaction.toJson() = JSONObject(mapOf("id" to id, "transaksi_id" to transaksi_id, "type" to type, "payload" to JSONObject(payload)))
