/*
 * Checks the stock document screens for opname, transfer, usage and reservations against the
 * shared database, and calls the save functions directly for refusals. reset empties every table
 * in Pembukuan.transaksiTables plus the masters. It then seeds locations PST and GDG, item B12
 * with hargaBeli 1000, the Persediaan, HPP and Biaya accounts linked through connected_account,
 * and 10 of B12 at PST. UI tests render a screen through screen, enter lines with addLine, and
 * then check stock, detail rows and the journal that Pembukuan.prosesJurnal posts for a single
 * rule.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.PeriodeTertutupException
import snr.keikopos.db.Stok
import snr.keikopos.feature.transaksi.BarangStok
import snr.keikopos.feature.transaksi.StokLine
import snr.keikopos.feature.transaksi.resto.ReservasiScreen
import snr.keikopos.feature.transaksi.resto.StockUsageScreen
import snr.keikopos.feature.transaksi.resto.simpanPemakaian
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.feature.transaksi.stockOpnameRule
import snr.keikopos.feature.transaksi.stockUsageRule
import snr.keikopos.feature.transaksi.stokRows
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.feature.transaksi.transfer_stock.simpanTransfer
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.RepositorySwitcher
import java.time.LocalDate
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@OptIn(ExperimentalTestApi::class)
class StokTransaksiTest {
    private val db = DatabaseHelper.database
    private val today = LocalDate.now().toString()

    @BeforeTest
    fun reset() {
        // Transaction tables are cleared first, then the masters, so every test starts with no
        // documents, no closed period and no tables.
        Pembukuan.transaksiTables.forEach { db.update("DELETE FROM $it") }
        listOf("barang", "lokasi", "akun", "connected_account", "tutup_buku", "meja").forEach { db.update("DELETE FROM $it") }
        db.update("INSERT INTO lokasi (id, kode, nama) VALUES (1, 'PST', 'Pusat'), (2, 'GDG', 'Gudang')")
        db.update("INSERT INTO barang (kode, nama, satuan, hargaBeli) VALUES ('B12', 'Beras', 'KG', 1000)")
        // Each account code is linked under its type name, so the journals below land on 1-300 for
        // Persediaan, 5-100 for HPP and 6-100 for Biaya.
        listOf("Persediaan" to "1-300", "HPP" to "5-100", "Biaya" to "6-100").forEach { (tipe, kode) ->
            db.update("INSERT INTO akun (kode, nama) VALUES (?, ?)", kode, tipe)
            db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES (?, ?)", tipe, kode)
        }
        Stok.move("B12", "PST", 10.0)
    }

    private fun screen(body: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { body() } }
        check()
    }

    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Searches for B12, picks the suggestion with the exact label, enters qty and saves the
     * document in one step.
     */
    private fun ComposeUiTest.addLine(qty: String) {
        onNodeWithTag("cariBarang").performTextInput("B12")
        onNodeWithText("B12 · Beras").performClick()
        onNodeWithTag("qty").performTextInput(qty)
        onNodeWithText("Simpan").performClick()
    }

    /**
     * Returns the journal lines of every head with the given sumber, sorted by account code so the
     * expected lists have a fixed order.
     */
    private fun jurnal(sumber: String) = db.query(
        "SELECT d.kodeAkun, d.debit, d.kredit FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId WHERE h.sumber = ? ORDER BY d.kodeAkun", sumber
    ) { Triple(it.getString(1), it.getDouble(2), it.getDouble(3)) }

    @Test
    fun opnameSetsTheCountAndJournalsTheDifference() {
        screen({ StockOpnameScreen {} }) {
            onNodeWithTag("cariBarang").performTextInput("B12")
            onNodeWithText("Sistem 10").assertExists()
            onNodeWithTag("fisik").performTextInput("7")
            // A physical count of 7 against a system count of 10 shows a difference of −3 before
            // saving.
            onNodeWithText("Selisih -3").assertExists()
            onNodeWithText("Simpan").performClick()
            waitForText("tersimpan")
        }
        assertEquals(7.0, Stok.qty("B12", "PST"))
        assertEquals(listOf(10.0 to 7.0 to -3.0), db.query("SELECT qtySistem, qtyFisik, selisih FROM stock_opname_detail") { it.getDouble(1) to it.getDouble(2) to it.getDouble(3) })
        assertEquals(1, Pembukuan.prosesJurnal(today, today, listOf(stockOpnameRule)).posted)
        // The −3 difference at hargaBeli 1000 is 3000, credited to Persediaan 1-300 and debited to
        // HPP 5-100. Only the opname rule is run, and it posts one journal.
        assertEquals(listOf(Triple("1-300", 0.0, 3000.0), Triple("5-100", 3000.0, 0.0)), jurnal("OPNAME"))
    }

    @Test
    fun transferMovesAndRefusesMoreThanTheSourceHolds() {
        screen({ TransferStockScreen {} }) {
            addLine("4")
            waitForText("Transfer TRF-")
            // Advances the test clock five seconds between the two documents.
            mainClock.advanceTimeBy(5_000)
            addLine("20")
            // After the first transfer PST holds 10 − 4 = 6, so a second line of 20 is refused
            // with both numbers in the message.
            waitForText("Stok B12 tidak cukup (ada 6, diminta 20)")
        }
        assertEquals(6.0 to 4.0, Stok.qty("B12", "PST") to Stok.qty("B12", "GDG"))
        assertEquals(listOf(4.0), db.query("SELECT qty FROM transfer_stock_detail") { it.getDouble(1) })
        // The transfer records two movements of the same size, −4 at the source and +4 at the
        // target, and the refused one adds none.
        assertEquals(listOf(-4.0, 4.0), db.query("SELECT qty FROM stok_mutasi WHERE sumber LIKE 'TRF-%' ORDER BY qty") { it.getDouble(1) })
        // stokRows for B12 at PST returns one row here, the stock seeded in reset.
        val line = StokLine(BarangStok("B12", "Beras", "KG", 1000.0), stokRows("B12", "PST").single(), 1.0)
        // Using the same source and target is refused by simpanTransfer itself with an
        // IllegalArgumentException.
        assertEquals("Lokasi asal dan tujuan tidak boleh sama", assertFailsWith<IllegalArgumentException> { simpanTransfer("PST", "PST", listOf(line)) }.message)
    }

    @Test
    fun usageLowersStockAndIsJournaledAsBiaya() {
        screen({ StockUsageScreen {} }) {
            addLine("3")
            waitForText("Penggunaan Stok PS-")
        }
        assertEquals(7.0, Stok.qty("B12", "PST"))
        Pembukuan.prosesJurnal(today, today, listOf(stockUsageRule))
        // Usage of 3 at 1000 is 3000, moved from Persediaan 1-300 to Biaya 6-100.
        assertEquals(listOf(Triple("1-300", 0.0, 3000.0), Triple("6-100", 3000.0, 0.0)), jurnal("PEMAKAIAN"))
    }

    @Test
    fun closedPeriodRefusesAStockDocument() {
        // Only periode is filled, with the year-month prefix of today's ISO date.
        db.update("INSERT INTO tutup_buku (periode) VALUES (?)", today.take(7))
        val line = StokLine(BarangStok("B12", "Beras", "KG", 1000.0), stokRows("B12", "PST").single(), 1.0)
        // Saving a usage into the closed month throws PeriodeTertutupException, and stock stays at
        // 10.
        assertFailsWith<PeriodeTertutupException> { simpanPemakaian("PST", "Waste / Rusak", listOf(line)) }
        assertEquals(10.0, Stok.qty("B12", "PST"))
    }

    @Test
    fun reservationMarksTheTableAndCancellingFreesIt() {
        db.update("DELETE FROM reservasi")
        db.update("INSERT INTO meja (nomor, kapasitas, status) VALUES ('M1', 4, 'KOSONG')")
        // Reads the table's current status on each call, so it can be checked both while the
        // screen is open and afterwards.
        val status = { db.query("SELECT status FROM meja WHERE nomor = 'M1'") { it.getString(1) }.single() }
        screen({ ReservasiScreen {} }) {
            onNodeWithText("Tambah").performClick()
            onNodeWithTag("nama").performTextInput("Budi")
            onNodeWithTag("tanggal").performTextInput(today)
            onNodeWithTag("nomorMeja").performClick()
            onNodeWithText("M1").performClick()
            onNodeWithTag("simpan").performClick()
            // Waits for the saved reservation's Batal button, by which time the table is already
            // RESERVASI.
            waitForText("Batal")
            assertEquals("RESERVASI", status())
            onNodeWithText("Batal").performClick()
            waitForText("Reservasi dibatalkan")
        }
        assertEquals("KOSONG", status())
        // Cancelling keeps the single reservation row with status BATAL, while the table returns
        // to KOSONG.
        assertEquals("BATAL", db.query("SELECT status FROM reservasi") { it.getString(1) }.single())
    }
}
