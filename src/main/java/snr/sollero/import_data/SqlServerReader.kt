package snr.sollero.import_data

import java.sql.Connection
import java.sql.DriverManager

data class SqlServerConfig(val host: String, val port: Int, val database: String, val user: String, val password: String)

/** Reads the legacy Salesoft database on SQL Server through the mssql-jdbc driver. */
open class SqlServerReader(private val config: SqlServerConfig) {
    /**
     * Null until a connect succeeds, and again after close. baca fails while it is null.
     */
    private var connection: Connection? = null

    /** Answers "OK …" once connected, else the driver's error text. */
    fun connect(): String? = try {
        // loginTimeout=10 limits the login wait to 10 seconds.
        connection = DriverManager.getConnection(
            "jdbc:sqlserver://${config.host}:${config.port};databaseName=${config.database};encrypt=false;loginTimeout=10",
            config.user,
            config.password
        )
        "OK: terhubung ke ${config.database} (${config.host}:${config.port})"
    } catch (e: Exception) {
        // Some exceptions carry no message. toString is the fallback so the caller still gets
        // text.
        e.message ?: e.toString()
    }

    fun close() {
        // Errors from closing are dropped. The field is cleared either way, so close can be called
        // repeatedly.
        runCatching { connection?.close() }
        connection = null
    }

    /** The rows of [tabel] with only [kolom], each as column-to-value. */
    open fun baca(tabel: String, kolom: List<String>): List<Map<String, Any?>> {
        val c = connection ?: error("Belum terhubung ke SQL Server")
        // Rows are copied into the list inside both use blocks, before the statement and result
        // set close. Map keys follow the order of kolom. An empty table gives an empty list.
        return c.createStatement().use { st ->
            st.executeQuery("SELECT ${kolom.joinToString()} FROM $tabel").use { rs ->
                generateSequence { if (rs.next()) kolom.associateWith { rs.getObject(it) } else null }.toList()
            }
        }
    }
}
