package snr.keikopos.db

import snr.keikopos.db.dao.AkunDao
import snr.keikopos.db.dao.BarangUnitDao
import snr.keikopos.db.dao.BarangVarianDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.JurnalDao
import snr.keikopos.db.dao.JenisDao
import snr.keikopos.db.dao.LokasiDao
import snr.keikopos.db.dao.TipeCustomerDao
import snr.keikopos.db.dao.MasterDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.ProductionResultDao
import snr.keikopos.db.dao.UserDao
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet

/** The folder of the database and the settings: a system property or variable, else ~/.keikopos. */
fun dataDirectory(): File =
    File(System.getProperty("keikopos.data.dir") ?: System.getenv("KEIKOPOS_DATA_DIR") ?: "${System.getProperty("user.home")}/.keikopos")

/**
 * The database file sits in the same folder as session.properties.
 */
fun getDatabasePath(): String = File(dataDirectory(), "keikopos.db").path

fun readFileBytes(path: String): ByteArray = File(path).readBytes()

/** The local SQLite database; the schema resource runs on every open. */
class KeikoDatabase(private val path: String) {
    // Opened as the object is built, so a missing schema or a driver error throws from the
    // constructor.
    private var connection: Connection = open()

    private fun open(): Connection {
        File(path).parentFile?.mkdirs()
        val connection = DriverManager.getConnection("jdbc:sqlite:$path")
        // schema.sql must be on the classpath; without it this throws.
        val schema = KeikoDatabase::class.java.getResource("/schema.sql")!!.readText()
        connection.createStatement().use { st ->
            schema.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                st.execute(it)
                // Run after each statement, so a table that CREATE TABLE IF NOT EXISTS left alone
                // still gets its new columns.
                addMissingColumns(connection, it)
            }
        }
        return connection
    }

    /** A file made by an older schema gets the columns a table has gained since (CREATE TABLE IF NOT EXISTS adds none). */
    private fun addMissingColumns(connection: Connection, statement: String) {
        // Comment lines go first, so commas or parentheses in them don't disturb the split below.
        val sql = statement.lines().filterNot { it.trim().startsWith("--") }.joinToString("\n")
        // Only CREATE TABLE statements go on; others return here.
        val table = Regex("""CREATE TABLE IF NOT EXISTS (\w+)\s*\(""").find(sql)?.groupValues?.get(1) ?: return
        val have = connection.createStatement().use { st ->
            st.executeQuery("PRAGMA table_info($table)").use { rs -> generateSequence { if (rs.next()) rs.getString("name") else null }.toSet() }
        }
        // Splits on commas at depth 0 only: "id INTEGER, harga DECIMAL(10,2), nama TEXT" gives
        // three pieces, not four.
        var depth = 0
        val columns = mutableListOf(StringBuilder())
        sql.substring(sql.indexOf('(') + 1, sql.lastIndexOf(')')).forEach { c ->
            if (c == '(') depth++
            if (c == ')') depth--
            if (c == ',' && depth == 0) columns += StringBuilder() else columns.last().append(c)
        }
        // The first word is the column name; table constraints are skipped.
        columns.map { it.toString().trim() }.filter { it.isNotEmpty() && it.substringBefore(' ') !in have }
            .filterNot { it.substringBefore(' ').uppercase() in setOf("PRIMARY", "UNIQUE", "FOREIGN", "CHECK", "CONSTRAINT") }
            .forEach { column -> runCatching { connection.createStatement().use { it.execute("ALTER TABLE $table ADD COLUMN $column") } } }
    }

    /** Closes the file, runs [between] (a restore copies its backup over the file there) and opens it again. */
    @Synchronized
    fun reopen(between: () -> Unit = {}) {
        connection.close()
        try {
            // The finally reopens even when between throws, so the connection is never left
            // closed; the lock keeps other calls out meanwhile.
            between()
        } finally {
            connection = open()
        }
    }

    // Synchronized on the instance: one statement at a time on the one connection, from any
    // thread.
    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { ps ->
            args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
            // Rows are mapped into the list before the ResultSet closes; map must not keep it.
            ps.executeQuery().use { rs -> generateSequence { if (rs.next()) map(rs) else null }.toList() }
        }

    @Synchronized
    fun update(sql: String, vararg args: Any?): Int =
        connection.prepareStatement(sql).use { ps ->
            args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
            ps.executeUpdate()
        }

    /** Inserts one row and answers its generated id. */
    @Synchronized
    fun insert(sql: String, vararg args: Any?): Long {
        update(sql, *args)
        // last_insert_rowid belongs to the connection; both calls run under the same lock, so no
        // other insert comes between.
        return query("SELECT last_insert_rowid()") { it.getLong(1) }.first()
    }

    /**
     * Runs [block] in one database transaction: all of it is written, or nothing when it throws.
     * A call inside another joins the outer transaction.
     */
    @Synchronized
    fun <T> transaction(block: () -> T): T {
        // autoCommit off means a transaction is open: an inner call runs in it, and a throw from
        // it rolls back the whole outer one once it gets there.
        if (!connection.autoCommit) return block()
        connection.autoCommit = false
        try {
            // Queued actions run before the commit, in order; one may queue more, which run too. A
            // throw in one rolls everything back.
            return block().also { while (atEnd.isNotEmpty()) atEnd.removeAt(0)(); connection.commit() }
        } catch (e: Throwable) {
            connection.rollback()
            throw e
        } finally {
            // Cleared in every case, so actions of a rolled-back transaction never run in a later
            // one.
            atEnd.clear()
            connection.autoCommit = true
        }
    }

    // Initialised after connection, so open() must never touch it.
    private val atEnd = mutableListOf<() -> Unit>()

    /** Runs [action] at the end of the transaction under way, inside it; outside a transaction, never. */
    @Synchronized
    fun atEndOfTransaction(action: () -> Unit) {
        if (!connection.autoCommit) atEnd += action
    }

    // Each call makes a new DAO over this database.
    fun userDao() = UserDao(this)
    fun hakAksesDao() = HakAksesDao(this)
    fun perusahaanDao() = PerusahaanDao(this)
    fun masterDao(table: String) = MasterDao(this, table)
    fun jurnalDao() = JurnalDao(this)
    fun jenisDao() = JenisDao(this)
    fun lokasiDao() = LokasiDao(this)
    fun akunDao() = AkunDao(this)
    fun tipeCustomerDao() = TipeCustomerDao(this)
    fun barangUnitDao() = BarangUnitDao(this)
    fun barangVarianDao() = BarangVarianDao(this)
    fun productionMaterialUseDao() = ProductionMaterialUseDao(this)
    fun productionOverheadCostDao() = ProductionOverheadCostDao(this)
    fun productionResultDao() = ProductionResultDao(this)
}

object DatabaseHelper {
    @get:JvmName("databaseInstance")
    val database: KeikoDatabase by lazy { KeikoDatabase(getDatabasePath()) }

    fun getDatabase(): KeikoDatabase = database
}
