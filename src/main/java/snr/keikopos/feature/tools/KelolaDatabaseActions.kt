package snr.keikopos.feature.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.getDatabasePath
import snr.keikopos.global.formatNumber
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.swing.filechooser.FileNameExtensionFilter

val databaseFilter = FileNameExtensionFilter("Database (*.db)", "db")

private val db get() = DatabaseHelper.database

/**
 * Bytes over 1024 before formatting: 1536 bytes gives 1.5 KB.
 */
private fun ukuran(file: File) = "${formatNumber(file.length() / 1024.0)} KB"

/** The database file's figures: where it is, its size, its tables and the SQLite version. */
fun infoDatabase(): String {
    val file = File(getDatabasePath())
    // Counts tables only, not indexes or views.
    val tabel = db.query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'") { it.getInt(1) }.first()
    val versi = db.query("SELECT sqlite_version()") { it.getString(1) }.first()
    return "${file.absolutePath} • ${ukuran(file)} • $tabel tabel • SQLite $versi"
}

suspend fun vacuumDatabase(): String = withContext(Dispatchers.IO) {
    val file = File(getDatabasePath())
    // Read before VACUUM so the message can show the size before and after.
    val sebelum = ukuran(file)
    db.update("VACUUM")
    "Vacuum selesai: $sebelum → ${ukuran(file)}"
}

suspend fun rebuildIndex(): String = withContext(Dispatchers.IO) {
    db.update("REINDEX")
    "Index database dibangun ulang"
}

/** Writes a consistent copy of the database to [file] (replacing it). */
suspend fun backupDatabase(file: File): String = withContext(Dispatchers.IO) {
    // VACUUM INTO fails when the target already exists and is not empty, so any old file is
    // removed first.
    file.delete()
    db.update("VACUUM INTO ?", file.absolutePath)
    "Backup disimpan: ${file.name} (${ukuran(file)})"
}

/** Replaces the data with the backup [file] and opens the database again. */
suspend fun restoreDatabase(file: File): String = withContext(Dispatchers.IO) {
    // A file shorter than 16 bytes gives a shorter string and fails the check below.
    val kepala = file.inputStream().use { String(it.readNBytes(16), Charsets.ISO_8859_1) }
    // Every SQLite database starts with this 16-byte header; other files are refused before
    // anything is replaced.
    require(kepala == "SQLite format 3\u0000") { "${file.name} bukan file backup database" }
    // The copy is done inside reopen, over the database file itself.
    db.reopen { Files.copy(file.toPath(), File(getDatabasePath()).toPath(), StandardCopyOption.REPLACE_EXISTING) }
    "Data diganti dengan backup ${file.name}"
}

/** Empties every transaction table (stock too, so each item's stock becomes 0); master data stays. */
suspend fun hapusSemuaTransaksi(): String = withContext(Dispatchers.IO) {
    db.transaction {
        Pembukuan.transaksiTables.forEach { db.update("DELETE FROM $it") }
        // Stock is zeroed because the stock movements behind it were just deleted.
        db.update("UPDATE barang SET stok = 0")
    }
    "Semua transaksi dihapus; master data tetap"
}
