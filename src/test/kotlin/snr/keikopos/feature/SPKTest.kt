/*
 * Drives the SPK screen through Compose UI tests on the shared database, then checks the rows,
 * stock, printed receipt and journal it leaves behind. setUp empties the production tables and
 * tutup_buku and seeds product P01, whose bill of materials needs two M01 and one M02. It puts 100
 * M01 and 50 M02 at PST, adds one available M01 unit and deletes the printer output file. Each
 * test renders the screen through spk, clicks through it with the small helpers, then reads the
 * database directly, where noSpk and status look at the newest order.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.feature.produksi.SPKScreen
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.time.LocalDate
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SPKTest {
    private val db = DatabaseHelper.database
    /**
     * The printer output goes to the file named by the keikopos.printer.file system property.
     * setUp deletes it, so the wait in the first test passes only on a receipt printed during that
     * test.
     */
    private val printed = File(System.getProperty("keikopos.printer.file"))
    private val today = LocalDate.now().toString()

    @BeforeTest
    fun setUp() {
        // Every production table and tutup_buku are emptied, so noSpk sees only orders made by the
        // current test. A period closed by noOrderIsSavedInAClosedPeriod therefore cannot block
        // the next test.
        listOf("production_order", "production_material_use", "production_overhead_cost", "production_result", "bom", "tutup_buku").forEach { db.update("DELETE FROM $it") }
        db.update("DELETE FROM barang WHERE kode IN ('P01', 'M01', 'M02')")
        db.update("DELETE FROM stok WHERE kodeBarang IN ('P01', 'M01', 'M02')")
        db.update("DELETE FROM barang_unit WHERE barangKode IN ('P01', 'M01', 'M02')")
        listOf("P01" to 0.0, "M01" to 1000.0, "M02" to 500.0).forEach { (kode, harga) ->
            db.update("INSERT INTO barang (kode, nama, satuan, hargaBeli) VALUES (?, ?, 'PCS', ?)", kode, "Barang $kode", harga)
        }
        db.update("INSERT INTO bom (produkKode, bahanKode, qty) VALUES ('P01', 'M01', 2), ('P01', 'M02', 1)")
        // Stock is put at PST, the location set as the session's lokasi below, so materials taken
        // by an order come from the same place.
        Stok.move("M01", "PST", 100.0)
        Stok.move("M02", "PST", 50.0)
        // The single unit U-001 of M01 starts as TERSEDIA. Taking it as material moves it to WIP,
        // which the first test checks.
        db.update("INSERT INTO barang_unit (barangKode, barcode, status) VALUES ('M01', 'U-001', 'TERSEDIA')")
        SessionManager.getInstance().lokasi = "PST"
        SessionManager.getInstance().printerName = "Stand-in Printer"
        printed.delete()
    }

    /**
     * Wide-screen state is set before setContent so the first composition already uses it. The
     * check block then runs against the screen wrapped in AppRoot.
     */
    private fun spk(check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { SPKScreen {} } }
        check()
    }

    /**
     * Polls the semantics tree for up to ten seconds until any node contains the text as a
     * substring, so longer messages also match a fragment.
     */
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Opens the dropdown tagged tag, then clicks the option with exactly that text, which must be
     * on screen after the first click.
     */
    private fun ComposeUiTest.pick(tag: String, option: String) {
        onNodeWithTag(tag).performClick()
        onNodeWithText(option).performClick()
    }

    private fun ComposeUiTest.buatSpk(qty: String) {
        onNodeWithText("Buat SPK").performClick()
        pick("produk", "P01")
        onNodeWithTag("qty").performTextInput(qty)
        onNodeWithTag("simpanSpk").performClick()
    }

    /**
     * Clicks an action button, confirms with Ya and waits for the result message. It is used for
     * actions that ask for confirmation first.
     */
    private fun ComposeUiTest.konfirmasi(tombol: String, pesan: String) {
        onNodeWithText(tombol).performClick()
        onNodeWithText("Ya").performClick()
        waitForText(pesan)
    }

    /**
     * A unit is picked only when given, for materials tracked by unit barcode. The wait polls the
     * database rather than the screen, so stock read right afterwards reflects the saved use.
     */
    private fun ComposeUiTest.tambahBahan(kode: String, qty: String, unit: String? = null) {
        pick("bahan", kode)
        unit?.let { pick("unit", it) }
        onNodeWithTag("qtyBahan").performTextInput(qty)
        onNodeWithText("Tambah Bahan").performClick()
        waitUntil(timeoutMillis = 10_000) { db.productionMaterialUseDao().selectByNoSpk(noSpk()).any { it.kode == kode } }
    }

    /**
     * Sorts noTrx descending as text and takes the first, the highest number. With
     * production_order emptied in setUp, that is the order this test created. It throws if there
     * is none.
     */
    private fun noSpk() = db.query("SELECT noTrx FROM production_order ORDER BY noTrx DESC") { it.getString(1) }.first()

    /**
     * single() makes the check fail if the number matched more than one row.
     */
    private fun status() = db.query("SELECT status FROM production_order WHERE noTrx = ?", noSpk()) { it.getString(1) }.single()

    @Test
    fun orderRunsFromStartThroughMaterialsAndOverheadToCompletionAndPrint() {
        // Accounts and their connected_account links are rebuilt so the journal lands on known
        // codes: 1-300 for Persediaan, 1-400 for Barang Dalam Proses and 1-100 to pay overhead.
        db.update("DELETE FROM akun WHERE kode IN ('1-100', '1-300', '1-400')")
        db.update("DELETE FROM connected_account WHERE tipeTransaksi IN ('Persediaan', 'Barang Dalam Proses')")
        db.update("DELETE FROM jurnal_head WHERE sumber = 'SPK'")
        db.update("INSERT INTO akun (kode, nama, tipe) VALUES ('1-100', 'Kas', 'Detail'), ('1-300', 'Persediaan', 'Detail'), ('1-400', 'Barang Dalam Proses', 'Detail')")
        db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES ('Persediaan', '1-300'), ('Barang Dalam Proses', '1-400')")
        // Clearing stok_mutasi here drops the movements made in setUp, so every movement left
        // afterwards comes from this order.
        db.update("DELETE FROM stok_mutasi")
        spk {
            buatSpk("10")
            waitForText("SPK tersimpan")
            konfirmasi("Mulai", "dimulai")
            onNodeWithText("Bahan").performClick()
            tambahBahan("M01", "20", unit = "U-001")
            tambahBahan("M02", "10")
            // Taking 20 M01 and 10 M02 lowers stock from 100 and 50 to 80 and 40.
            assertEquals(80.0 to 40.0, Stok.qty("M01") to Stok.qty("M02"))
            assertEquals("WIP", db.barangUnitDao().selectByBarcode("U-001")?.status)
            onNodeWithContentDescription("Hapus M02").performClick()
            // Deleting the M02 line returns its 10 to stock, back to 50. The test waits because
            // stock is read from the database.
            waitUntil(timeoutMillis = 10_000) { Stok.qty("M02") == 50.0 }

            onNodeWithText("Overhead").performClick()
            onNodeWithText("Tambah Biaya").performClick()
            onNodeWithTag("overheadNama").performTextInput("Listrik")
            onNodeWithTag("overheadBiaya").performTextInput("50000")
            pick("overheadAkun", "1-100")
            onNodeWithText("Simpan Biaya").performClick()
            waitForText("Biaya overhead tersimpan")

            // Of the ten ordered, nine are good and one failed. Only the nine reach P01 stock at
            // PST, as checked below.
            onNodeWithText("Selesai").performClick()
            onNodeWithTag("qtySelesai").performTextInput("9")
            onNodeWithTag("qtyGagal").performTextInput("1")
            onNodeWithText("Ya").performClick()
            waitForText("Produksi selesai")
            // Waiting until the file exists and holds COMPLETED ensures the reads after the block
            // see the finished receipt.
            waitUntil(timeoutMillis = 10_000) { printed.exists() && "COMPLETED" in printed.readText() }
        }
        assertEquals("COMPLETED", status())
        assertEquals(9.0, Stok.qty("P01", "PST"))
        // Every movement left in stok_mutasi carries the order number as its source.
        assertEquals(listOf(noSpk()), db.query("SELECT DISTINCT sumber FROM stok_mutasi") { it.getString(1) })
        assertEquals(listOf("M01"), db.productionMaterialUseDao().selectByNoSpk(noSpk()).map { it.kode })
        val struk = printed.readText()
        // Material cost is 20 × 1000 = 20.000 and overhead is 50.000, both printed with a dot as
        // thousands separator.
        assertTrue("Jadi     : 9" in struk && "Gagal    : 1" in struk && "Bahan    : 20.000" in struk && "Overhead : 50.000" in struk, struk)

        // Proses Jurnal: materials and overhead into work in process, the whole cost out as finished goods.
        Pembukuan.prosesJurnal(today, today)
        val saldo = db.query(
            "SELECT d.kodeAkun, SUM(d.debit - d.kredit) FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
                "WHERE h.sumber = 'SPK' AND h.noBukti = ? GROUP BY d.kodeAkun ORDER BY d.kodeAkun", noSpk()
        ) { it.getString(1) to it.getDouble(2) }
        // Worked trace: 20 M01 at 1000 moves 20,000 from 1-300 into 1-400, and 50,000 overhead is
        // paid from 1-100 into 1-400. Then 70,000 goes out of 1-400 into 1-300. Net per account:
        // 1-100 is −50,000, 1-300 is −20,000 + 70,000 = 50,000, and 1-400 nets to zero.
        assertEquals(listOf("1-100" to -50_000.0, "1-300" to 50_000.0, "1-400" to 0.0), saldo)
    }

    @Test
    fun anOpenOrderIsCancelled() {
        spk {
            buatSpk("5")
            waitForText("SPK tersimpan")
            // Cancelling an order that was only saved sets its status to CANCELLED.
            konfirmasi("Batal", "dibatalkan")
        }
        assertEquals("CANCELLED", status())
    }

    @Test
    fun noOrderIsSavedInAClosedPeriod() {
        // Closes the current month: periode is the first seven characters of the ISO date, the
        // year and month.
        db.update("INSERT INTO tutup_buku (periode, tanggal) VALUES (?, ?)", today.take(7), today)
        spk {
            buatSpk("5")
            waitForText("sudah ditutup")
        }
        // The refusal must leave no production_order row at all.
        assertEquals(0, db.query("SELECT COUNT(*) FROM production_order") { it.getInt(1) }.single())
    }
}
