/*
 * Drives the Tools data screens end to end against DatabaseHelper.database. Most tests first
 * delete the rows they will count using direct SQL, then click through KelolaDatabaseScreen,
 * ExportImportScreen or ImportDataDialog, wait for a status text, and read the tables back. File
 * choosing is redirected by replacing pilihFile with a lambda that returns one fixed file under
 * target/test-data/tools, so pilih has to run before the screen asks for a file. Excel templates
 * are written by the screen or by tulisTemplate, then filled with Apache POI through isi. The
 * legacy import uses an anonymous SqlServerReader whose baca answers from an in-memory map.
 */
package snr.keikopos.feature

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import org.apache.poi.ss.usermodel.WorkbookFactory
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.tools.ExportImportScreen
import snr.keikopos.feature.tools.KelolaDatabaseScreen
import snr.keikopos.feature.tools.tulisTemplate
import snr.keikopos.global.AppState
import snr.keikopos.import_data.importExcelData
import snr.keikopos.import_data.pilihFile
import snr.sollero.import_data.DataImporter
import snr.sollero.import_data.ImportDataDialog
import snr.sollero.import_data.SqlServerConfig
import snr.sollero.import_data.SqlServerReader
import snr.sollero.import_data.runImport
import java.io.File
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class ToolsDataTest {
    /**
     * Every assertion reads back through this handle what the screens wrote. Rows can remain from
     * earlier tests, which is why tests delete the rows they count before seeding.
     */
    private val db = DatabaseHelper.database
    /**
     * The path is relative to the working directory. The folder is created when the test object is
     * constructed, so backups and templates always have somewhere to go.
     */
    private val dir = File("target/test-data/tools").apply { mkdirs() }

    /**
     * This matches on substring, so a status line with extra words around the expected text still
     * counts. If no node appears within the timeout (10 s by default), waitUntil throws and the
     * test fails.
     */
    private fun ComposeUiTest.waitForText(text: String, timeout: Long = 10_000) =
        waitUntil(timeoutMillis = timeout) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** The file the screen's chooser answers from now on. */
    private fun pilih(nama: String) = File(dir, nama).also { f -> f.delete(); pilihFile = { _, _, _ -> f } }

    /**
     * The texts are clicked in the given order. onNodeWithText matches the whole text exactly and
     * fails on zero or several matches, so "Hapus" does not also hit "Hapus Semua Transaksi".
     */
    private fun ComposeUiTest.klik(vararg teks: String) = teks.forEach { onNodeWithText(it).performClick() }

    /**
     * The table name is pasted into the SQL. The rows are sorted by kode, so assertions compare a
     * stable list, e.g. "1002" before "C1" by string order.
     */
    private fun kode(tabel: String) = db.query("SELECT kode FROM $tabel ORDER BY kode") { it.getString(1) }

    /** Fills the template's first sheet with [rows] under its header row. */
    private fun isi(file: File, vararg rows: List<Any>) {
        // The whole workbook is read into memory and its input stream closed before outputStream
        // truncates the same file.
        val wb = file.inputStream().use { WorkbookFactory.create(it) }
        val sheet = wb.getSheetAt(0)
        rows.forEachIndexed { r, row ->
            val baris = sheet.createRow(r + 1)
            // Numbers become numeric cells (3000 is written as 3000.0), and everything else
            // becomes a string cell. An "" therefore writes an empty string cell, not a missing
            // one.
            row.forEachIndexed { c, v -> if (v is Number) baris.createCell(c).setCellValue(v.toDouble()) else baris.createCell(c).setCellValue(v.toString()) }
        }
        file.outputStream().use { wb.write(it) }
        wb.close()
    }

    @Test
    fun backupThenRestoreBringsBackADeletedRow() {
        // pilih runs once, so the same backup.db answers both the backup save and the later
        // restore.
        pilih("backup.db")
        db.update("DELETE FROM jenis")
        db.update("INSERT INTO jenis (kode, nama) VALUES ('ATK', 'Alat Tulis')")
        runComposeUiTest {
            setContent { KelolaDatabaseScreen {} }
            klik("Backup", "Backup Database")
            waitForText("Backup disimpan")
            // The row is deleted after the backup is written, so only a working restore can make
            // ATK reappear in the assertion below.
            db.update("DELETE FROM jenis")
            klik("Restore Database")
            waitForText("Data diganti dengan backup backup.db")
        }
        assertEquals(listOf("ATK"), kode("jenis"))
    }

    @Test
    fun hapusSemuaTransaksiKeepsMasterRows() {
        db.update("DELETE FROM barang")
        db.update("DELETE FROM customer")
        // Master rows (barang, customer) and transaction rows (stok, jual_head, jurnal_head) are
        // seeded side by side. stok, jual_head and jurnal_head are not cleared first, so the zero
        // counts below also require the screen to remove older rows.
        db.update("INSERT INTO barang (kode, nama, stok) VALUES ('B1', 'Pensil', 5)")
        db.update("INSERT INTO customer (kode, nama) VALUES ('C1', 'Budi')")
        db.update("INSERT INTO stok (kodeBarang, kodeLokasi, qty) VALUES ('B1', 'GDG', 5)")
        db.update("INSERT INTO jual_head (noTrx, tanggal) VALUES ('PJ-1', '2025-01-02')")
        db.update("INSERT INTO jurnal_head (noJurnal, tanggal, sumber, noBukti) VALUES ('J-1', '2025-01-02', 'UMUM', 'J-1')")
        runComposeUiTest {
            setContent { KelolaDatabaseScreen {} }
            klik("Bahaya", "Hapus Semua Transaksi", "Hapus")
            waitForText("Semua transaksi dihapus")
        }
        // Each transaction table must be empty, and the table name is passed as the assertion
        // message so a failure names it.
        listOf("stok", "jual_head", "jurnal_head").forEach { assertEquals(listOf(0), db.query("SELECT COUNT(*) FROM $it") { r -> r.getInt(1) }, it) }
        // The barang row survives, but its stok column is expected to be reset from 5 to 0.0.
        assertEquals(listOf(0.0), db.query("SELECT stok FROM barang") { it.getDouble(1) })
        assertEquals(listOf("C1"), kode("customer"))
    }

    @Test
    fun barangTemplateImportsNewUpdatedAndRefusedRows() {
        val file = pilih("barang.xlsx")
        db.update("DELETE FROM barang")
        db.update("DELETE FROM stok")
        db.update("INSERT INTO barang (kode, nama, harga) VALUES ('B1', 'Lama', 1000)")
        // This sets shared app state before composing. Nothing here resets it, so it stays true
        // for any later test in the same process.
        AppState.isWideScreenState.value = true
        runComposeUiTest {
            setContent { ExportImportScreen {} }
            klik("Template Barang")
            waitForText("Template barang disimpan")
            // There are three rows. B2 is new, B1 already exists, and the last has an empty code.
            // The assertions below show index 5 ends up in harga and index 6 in stock, e.g. B2
            // gets 5000.0 and 50.0.
            isi(file, listOf("B2", "Buku", "ATK", "PCS", 3000, 5000, 50), listOf("B1", "Pensil Baru", "ATK", "PCS", 1500, 2500, 0), listOf("", "Tanpa kode"))
            klik("Import", "Impor Barang dari Excel")
            // The preview counts each kind once. The confirm button's label "Import (2)" counts
            // only the new and updated rows.
            waitForText("1 baru • 1 diupdate • 1 ditolak")
            klik("Import (2)")
            waitForText("Import barang: 1 baru, 1 diupdate")
        }
        // B1's harga changes from 1000 to the sheet's 2500, and the refused row adds nothing.
        assertEquals(listOf("B1" to 2500.0, "B2" to 5000.0), db.query("SELECT kode, harga FROM barang ORDER BY kode") { it.getString(1) to it.getDouble(2) })
        // The imported stock stands in the stock rows the sale and later movements read.
        assertEquals(listOf("B2" to 50.0), db.query("SELECT kodeBarang, qty FROM stok") { it.getString(1) to it.getDouble(2) })
        // B1 was imported with stock 0 and gets no stok row, while B2's 50 appears both here and
        // in the stok table above.
        assertEquals(listOf(0.0, 50.0), db.query("SELECT stok FROM barang ORDER BY kode") { it.getDouble(1) })
    }

    @Test
    fun customerCardAndExcelDialogImportFilledTemplates() {
        val file = pilih("customer.xlsx")
        // Here the template is written directly rather than through the screen, but pilih still
        // makes the chooser return this file.
        tulisTemplate("customer", file)
        // The second row's code is the number 1002, written as a numeric cell, and it is expected
        // back as the string "1002".
        isi(file, listOf("C1", "Budi", "Jl. Mawar", "0811", 10), listOf(1002, "Sari"))
        db.update("DELETE FROM customer")
        runComposeUiTest {
            setContent { ExportImportScreen {} }
            klik("Import", "Impor Customer dari Excel")
            waitForText("Import customer: 2 baru")
        }
        assertEquals(listOf("1002", "C1"), kode("customer"))

        // No pilih is needed here, because importExcelData receives the file as a state argument.
        val supplier = File(dir, "supplier.xlsx").apply { delete() }
        tulisTemplate("supplier", supplier)
        isi(supplier, listOf("S1", "PT Maju", "Toko Maju"))
        db.update("DELETE FROM supplier")
        val hasil = mutableStateOf<String?>(null)
        // The call runs importExcelData directly with fresh states. With 2 in the int state it
        // imports the supplier sheet, as the message below shows, and it writes its summary into
        // hasil.
        runBlocking { importExcelData(mutableStateOf(false), mutableStateOf(null), hasil, mutableStateOf(supplier), mutableIntStateOf(2), mutableStateOf("")) }
        // This compares the exact whole message, including the zero counts, unlike the substring
        // waits used on screen.
        assertEquals("Import supplier: 1 baru, 0 diupdate, 0 ditolak (kode kosong)", hasil.value)
        // The sheet's third column, "Toko Maju", is expected in supplier.namaToko.
        assertEquals(listOf("Toko Maju"), db.query("SELECT namaToko FROM supplier") { it.getString(1) })
    }

    @Test
    fun legacyRowsMapIntoLocalTables() {
        listOf("barang", "customer", "supplier", "stok").forEach { db.update("DELETE FROM $it") }
        // This existing row has code '1001', so the source row with the integer Kode 1001 must
        // update it rather than add a second one.
        db.update("INSERT INTO barang (kode, nama, harga) VALUES ('1001', 'Lama', 1)")
        val sumber = mapOf(
            "Barang" to listOf(
                mapOf("Kode" to 1001, "Nama" to "Gula 1kg ", "Satuan" to "KG", "HargaBeli" to 12000.toBigDecimal(), "HargaJual" to 15000.toBigDecimal(), "Stok" to 7),
                mapOf("Kode" to null, "Nama" to "Tanpa kode")
            ),
            "Customer" to listOf(mapOf("Kode" to "C9", "Nama" to "Rina", "Alamat" to null, "Telepon" to "0812")),
            "Supplier" to listOf(mapOf("Kode" to "S9", "Nama" to "CV Jaya"))
        )
        val reader = object : SqlServerReader(SqlServerConfig("127.0.0.1", 1433, "salesoft", "sa", "")) {
            // Every read is answered from sumber. getValue throws for a table name not in the map,
            // so a read of any other table fails the test.
            override fun baca(tabel: String, kolom: List<String>) = sumber.getValue(tabel)
        }
        val status = mutableStateOf("")
        val hasil = runImport(DataImporter(), reader, status)
        assertEquals(DataImporter.ImportResult(1, 1, 1, 1), hasil)
        // status keeps the last progress message, and Supplier is expected to be the last table
        // processed.
        assertEquals("Mengimpor Supplier...", status.value)
        // This expects the integer code as "1001", the name trimmed of its trailing space, the
        // BigDecimals as doubles and 7 as 7.0. It also expects the null-code row to be absent.
        assertEquals(
            listOf(listOf<Any?>("1001", "Gula 1kg", "KG", 12000.0, 15000.0, 7.0)),
            db.query("SELECT kode, nama, satuan, hargaBeli, harga, stok FROM barang") { r -> (1..6).map { r.getObject(it) } }
        )
        assertEquals(listOf(7.0), db.query("SELECT qty FROM stok WHERE kodeBarang = '1001'") { it.getDouble(1) })
        // A null Alamat does not stop the customer row from importing.
        assertEquals(listOf("C9" to "0812"), db.query("SELECT kode, telepon FROM customer") { it.getString(1) to it.getString(2) })
        assertEquals(listOf("CV Jaya"), db.query("SELECT nama FROM supplier") { it.getString(1) })
    }

    @Test
    fun connectToAClosedPortReportsTheErrorAndLeavesImportOff() {
        // Port 0 binds a free local port and use closes it at once, so the dialog most likely
        // connects to a port nothing listens on.
        val port = ServerSocket(0).use { it.localPort }
        runComposeUiTest {
            setContent { ImportDataDialog {} }
            onNodeWithText("Host").performTextReplacement("127.0.0.1")
            onNodeWithText("Port").performTextReplacement(port.toString())
            onNodeWithText("Database").performTextReplacement("salesoft")
            klik("CONNECT")
            // This uses a longer 30 s wait for the connection error text, which contains "TCP/IP".
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("TCP/IP", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // After the failed connect, the IMPORT button must stay disabled.
            onNodeWithText("IMPORT").assertIsNotEnabled()
        }
    }
}
