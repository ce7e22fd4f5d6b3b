package snr.keikopos.services

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import snr.keikopos.data.OperationMode
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.Pembukuan
import java.math.BigDecimal
import java.net.InetSocketAddress

/**
 * The calls a server of this program answers (the desktop's embedded LAN server, and the cloud
 * stand-in over each tenant's database): ping, push of a queued transaction, pull of master data.
 */
object SyncHandlers {
    val masterTables = listOf(
        "perusahaan", "lokasi", "users", "hak_akses", "jenis", "barang", "barang_unit", "barang_varian",
        "barang_harga", "bom", "customer", "supplier", "rekanan", "meja", "edc", "akun", "biaya", "connected_account"
    )
    /**
     * Column names are put into the SQL text, so JSON keys that are not plain identifiers are
     * dropped.
     */
    private val identifier = Regex("^[A-Za-z_][A-Za-z0-9_]*$")

    fun rows(db: KeikoDatabase, table: String, where: String = "", vararg args: Any?): JSONArray = JSONArray(db.query("SELECT * FROM $table $where", *args) { rs ->
        JSONObject((1..rs.metaData.columnCount).associate { rs.metaData.getColumnName(it) to (rs.getObject(it) ?: JSONObject.NULL) })
    })

    /** Writes [rows] into [table]; with [keepId] a row replaces the one of its id (or key), without it the server numbers them itself. */
    fun insertRows(db: KeikoDatabase, table: String, rows: JSONArray, keepId: Boolean) {
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            // Without keepId the id column is left out and the receiving database numbers the row
            // itself.
            val columns = row.keySet().filter { (keepId || it != "id") && identifier.matches(it) }
            // org.json reads decimals as BigDecimal, which become Double before binding;
            // JSONObject.NULL binds as SQL NULL.
            val values = columns.map { c -> row.get(c).let { if (it == JSONObject.NULL) null else if (it is BigDecimal) it.toDouble() else it } }
            db.update("INSERT ${if (keepId) "OR REPLACE " else ""}INTO $table (${columns.joinToString()}) VALUES (${columns.joinToString { "?" }})", *values.toTypedArray())
        }
    }

    /** The column that names a master table's rows; perusahaan (one row) has none and stays by id. */
    private fun namedBy(table: String): String? = when (table) {
        "perusahaan" -> null
        "barang_unit", "barang_varian", "barang_harga" -> "barangKode"
        "bom" -> "produkKode"
        "users" -> "userName"
        "hak_akses" -> "level"
        "meja" -> "nomor"
        "connected_account" -> "tipeTransaksi"
        else -> "kode"
    }

    /**
     * Master data pulled from a server replaces the local rows of each name it sends (an item's
     * units all together), keeping their ids here; rows made here that the server names nothing for stay.
     */
    fun replaceMaster(db: KeikoDatabase, master: JSONObject) = db.transaction {
        // Tables outside masterTables are ignored whatever the server sends, and the whole
        // replacement is one transaction.
        master.keySet().filter { it in masterTables }.forEach { table ->
            val rows = master.getJSONArray(table)
            // perusahaan has no naming column, so its rows replace local ones by the ids the
            // server sent.
            val key = namedBy(table) ?: return@forEach insertRows(db, table, rows, keepId = true)
            (0 until rows.length()).map { rows.getJSONObject(it) }.groupBy { it.get(key).toString() }.forEach { (name, named) ->
                val ids = db.query("SELECT id FROM $table WHERE $key = ? ORDER BY id", name) { it.getLong(1) }
                db.update("DELETE FROM $table WHERE $key = ?", name)
                named.forEachIndexed { i, row -> row.put("id", ids.getOrNull(i) ?: JSONObject.NULL) }
                insertRows(db, table, JSONArray(named), keepId = true)
            }
        }
    }

    fun routes(database: (HttpExchange) -> KeikoDatabase): Map<String, HttpHandler> = mapOf(
        "/ping" to HttpHandler { it.send(200, "ok") },
        "/sync/push" to HttpHandler { ex ->
            val trx = JSONObject(ex.requestBody.readBytes().decodeToString())
            val payload = trx.getJSONObject("payload")
            // Every table is checked before anything is written, so one unknown table refuses the
            // whole push with 400.
            val refused = payload.keySet().filter { it !in Pembukuan.transaksiTables }
            if (refused.isNotEmpty()) return@HttpHandler ex.send(400, "Tabel tidak diterima: ${refused.joinToString()}")
            val db = database(ex)
            // All tables of one transaction are written together or not at all.
            db.transaction { payload.keySet().forEach { insertRows(db, it, payload.getJSONArray(it), keepId = false) } }
            // The client only looks at the status; the echoed transaksi_id is extra.
            ex.send(200, JSONObject(mapOf("ok" to true, "transaksi_id" to trx.optString("transaksi_id"))).toString())
        },
        "/sync/master" to HttpHandler { ex ->
            val db = database(ex)
            // A pull sends every row of every master table, unfiltered.
            ex.send(200, JSONObject(masterTables.associateWith { rows(db, it) }).toString())
        }
    )

    fun HttpExchange.send(status: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        // The length is the byte count, not the character count, so non-ASCII text is not cut
        // short.
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /** Runs [handler]; a failure answers 500 with its message instead of dropping the connection. */
    fun guarded(handler: HttpHandler) = HttpHandler { ex ->
        try { handler.handle(ex) } catch (e: Exception) { runCatching { ex.send(500, e.message ?: e.toString()) } }
    }
}

/** The desktop's embedded HTTP server: this PC serves the other POS PCs of a LAN on port 8080. */
object ServerManager {
    private var server: HttpServer? = null

    fun isSupported(): Boolean = true

    fun isRunning(): Boolean = server != null

    /** A LOCAL_LAN terminal running the Local Server: its documents are in the server's database already. */
    fun holdsOwnDocuments(): Boolean = isRunning() && SessionManager.getInstance().operationMode == OperationMode.LOCAL_LAN

    @Synchronized
    fun startServer(port: Int = 8080, database: KeikoDatabase = DatabaseHelper.database) {
        // A second start does nothing. @Synchronized keeps start and stop from interleaving.
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(port), 0).apply {
            // Every route is wrapped in guarded, and all requests use the one database given here.
            SyncHandlers.routes { database }.forEach { (path, handler) -> createContext(path, SyncHandlers.guarded(handler)) }
            start()
        }
    }

    @Synchronized
    fun stopServer() {
        // stop(0) closes at once, without waiting for open exchanges.
        server?.stop(0)
        server = null
    }
}
