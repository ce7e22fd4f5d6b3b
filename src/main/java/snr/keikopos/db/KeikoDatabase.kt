package snr.keikopos.db

import snr.keikopos.db.dao.AkunDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.JenisDao
import snr.keikopos.db.dao.LokasiDao
import snr.keikopos.db.dao.TipeCustomerDao
import snr.keikopos.db.dao.MasterDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.UserDao
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet

/** The folder of the database and the settings: a system property or variable, else ~/.keikopos. */
fun dataDirectory(): File =
    File(System.getProperty("keikopos.data.dir") ?: System.getenv("KEIKOPOS_DATA_DIR") ?: "${System.getProperty("user.home")}/.keikopos")

fun getDatabasePath(): String = File(dataDirectory(), "keikopos.db").path

fun readFileBytes(path: String): ByteArray = File(path).readBytes()

/** The local SQLite database; the schema resource runs on every open. */
class KeikoDatabase(path: String) {
    private val connection: Connection

    init {
        File(path).parentFile?.mkdirs()
        connection = DriverManager.getConnection("jdbc:sqlite:$path")
        val schema = KeikoDatabase::class.java.getResource("/schema.sql")!!.readText()
        connection.createStatement().use { st ->
            schema.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { st.execute(it) }
        }
    }

    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { ps ->
            args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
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
        return query("SELECT last_insert_rowid()") { it.getLong(1) }.first()
    }

    /**
     * Runs [block] in one database transaction: all of it is written, or nothing when it throws.
     * A call inside another joins the outer transaction.
     */
    @Synchronized
    fun <T> transaction(block: () -> T): T {
        if (!connection.autoCommit) return block()
        connection.autoCommit = false
        try {
            return block().also { connection.commit() }
        } catch (e: Throwable) {
            connection.rollback()
            throw e
        } finally {
            connection.autoCommit = true
        }
    }

    fun userDao() = UserDao(this)
    fun hakAksesDao() = HakAksesDao(this)
    fun perusahaanDao() = PerusahaanDao(this)
    fun masterDao(table: String) = MasterDao(this, table)
    fun jenisDao() = JenisDao(this)
    fun lokasiDao() = LokasiDao(this)
    fun akunDao() = AkunDao(this)
    fun tipeCustomerDao() = TipeCustomerDao(this)
}

object DatabaseHelper {
    @get:JvmName("databaseInstance")
    val database: KeikoDatabase by lazy { KeikoDatabase(getDatabasePath()) }

    fun getDatabase(): KeikoDatabase = database
}
