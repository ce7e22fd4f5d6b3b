/*
 * Tests the restaurant ordering state, kitchen tickets, taxes and payment against the real
 * database and the printer file. reset() clears the transaction, table, item and account tables,
 * then seeds location PST with two tables and three items of ten each. It also names a kitchen
 * printer and saves a tax setting of 10% regional tax, 5% service and no PPN, while cleanUp clears
 * the same tables and blanks the kitchen printer. Most tests build a RestoOrderState through
 * state(), pick a table and add items, then send, pay, split or void, checking both the in-memory
 * cart and the rows written. A fresh state() within the same test reloads what was stored, which
 * is how persistence is checked.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import snr.keikopos.AppRoot
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.feature.laporan.ReportFilter
import snr.keikopos.feature.laporan.ppn.PpnReportType
import snr.keikopos.feature.laporan.ppn.ppnLaporan
import snr.keikopos.feature.transaksi.resto.RestoOrderScreen
import snr.keikopos.feature.transaksi.resto.RestoOrderState
import snr.keikopos.feature.transaksi.resto.RestoTaxConfig
import snr.keikopos.feature.transaksi.resto.TAKE_AWAY
import snr.keikopos.feature.transaksi.resto.TaxResult
import snr.keikopos.feature.transaksi.resto.addItem
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.PenjualanRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class RestoOrderTest {
    private val db = DatabaseHelper.database
    private val printed = File(System.getProperty("keikopos.printer.file"))

    /**
     * Setup and teardown both call clean, so no rows outlive a test.
     */
    private fun clean() = (Pembukuan.transaksiTables + listOf("barang", "meja", "tutup_buku", "akun", "connected_account")).forEach { db.update("DELETE FROM $it") }

    @AfterTest
    fun cleanUp() {
        clean()
        AppSettingService().kitchenPrinterName = ""
    }

    @BeforeTest
    fun reset() {
        clean()
        db.update("DELETE FROM lokasi")
        db.update("INSERT INTO lokasi (kode, nama) VALUES ('PST', 'Pusat')")
        db.update("INSERT INTO meja (id, nomor, kapasitas, status) VALUES (1, '1', 4, 'KOSONG'), (2, '2', 2, 'KOSONG')")
        db.update("INSERT INTO barang (kode, nama, jenis, harga) VALUES ('NG', 'Nasi Goreng', 'Makanan', 20000), ('ET', 'Es Teh', 'Minuman', 5000), ('MG', 'Mie Goreng', 'Makanan', 18000)")
        listOf("NG", "ET", "MG").forEach { Stok.move(it, "PST", 10.0) }
        SessionManager.getInstance().lokasi = "PST"
        AppSettingService().kitchenPrinterName = "Stand-in Printer"
        // The order of the percentages follows the tax test: hitung(100,000) gives 10,000 regional
        // tax, 5,000 service and 0 PPN, which is 115,000 in all.
        RestoTaxConfig(10.0, 5.0, 0.0).simpan()
        printed.delete()
    }

    /**
     * An Unconfined scope runs launched coroutines on the calling thread until they first suspend,
     * so work the state starts has mostly run by the time a call returns. load() fills in the
     * tables and the stored carts.
     */
    private fun state() = RestoOrderState(CoroutineScope(Dispatchers.Unconfined)).apply { load() }

    /**
     * The code is passed as both the item code and its name, which is why tickets print "1 x NG"
     * rather than the item's full name.
     */
    private fun RestoOrderState.add(kode: String, harga: Double) =
        addItem(currentMejaId, tipeOrder, cartPerMeja, selectedSlotId, nextOrderNum, orderSlots, scope, restoCartDao, kode, kode, harga)

    private fun RestoOrderState.meja(nomor: String) = pilihMeja(listMeja.first { it.nomor == nomor })

    private fun statusMeja() = db.query("SELECT nomor, status FROM meja ORDER BY nomor") { it.getString(1) to it.getString(2) }

    @Test
    fun addIncrementsTheUnsentLineAndTheOrderSurvivesARestart() {
        state().apply {
            meja("1")
            add("NG", 20000.0)
            add("NG", 20000.0)
            add("ET", 5000.0)
            assertEquals(listOf("NG" to 2, "ET" to 1), cart.map { it.kodeBarang to it.qty })
            // Take-away without a slot opens slot #1 and puts the item there.
            tipeOrder.value = TAKE_AWAY
            add("MG", 18000.0)
            assertEquals("TA-1", selectedSlotId.value)
        }
        assertEquals(listOf("1" to "TERISI", "2" to "KOSONG"), statusMeja())
        state().apply {
            assertEquals(listOf("NG" to 2, "ET" to 1), cartPerMeja["1"]!!.map { it.kodeBarang to it.qty })
            assertEquals(listOf("TA-1"), orderSlots.value.map { it.id })
            assertEquals(2, nextOrderNum.intValue)
        }
    }

    @Test
    fun sendPrintsAndMarksOnlyTheUnsentLines() {
        state().apply {
            meja("1")
            add("NG", 20000.0)
            assertEquals(1, kirimKeDapur())
            add("NG", 20000.0)
            add("ET", 5000.0)
            assertEquals(2, kirimKeDapur())
            assertEquals(0, kirimKeDapur())
            assertEquals(listOf(1, 1, 1), cart.map { it.qty })
            assertTrue(cart.all { it.sentToKitchen == 1 })
        }
        val tiket = printed.readText()
        assertEquals(2, Regex("ORDER DAPUR").findAll(tiket).count())
        assertEquals(2, Regex("1 x NG").findAll(tiket).count())
        assertEquals(1, Regex("1 x ET").findAll(tiket).count())
        assertEquals(setOf(1), db.query("SELECT sentToKitchen FROM resto_cart") { it.getInt(1) }.toSet())
        AppSettingService().kitchenPrinterName = ""
        state().apply {
            meja("2")
            add("MG", 18000.0)
            assertFailsWith<IllegalStateException> { kirimKeDapur() }
            assertEquals(0, cart.single().sentToKitchen)
        }
    }

    @Test
    fun taxesFollowTheTaxSettings() {
        assertEquals(TaxResult(100000.0, 10000.0, 5000.0, 0.0, 115000.0), RestoTaxConfig().hitung(100000.0))
        RestoTaxConfig(10.0, 0.0, 11.0).simpan()
        assertEquals(TaxResult(50000.0, 5000.0, 0.0, 5500.0, 60500.0), RestoTaxConfig.load().hitung(50000.0))
    }

    @Test
    fun mergedPaymentIsOneSaleAndFreesBothTables() {
        state().apply {
            meja("1")
            add("NG", 20000.0)
            add("NG", 20000.0)
            meja("2")
            add("ET", 5000.0)
            val items = cartPerMeja["1"]!! + cartPerMeja["2"]!!
            val tax = taxConfig.hitung(45000.0)
            db.update("INSERT INTO tutup_buku (periode) VALUES (?)", LocalDate.now().toString().take(7))
            assertFailsWith<IllegalStateException> { bayar(setOf("1", "2"), items, tax, 60000.0) }
            db.update("DELETE FROM tutup_buku")
            val noTrx = bayar(setOf("1", "2"), items, tax, 60000.0)
            assertTrue(cartPerMeja.isEmpty())
            assertEquals(listOf("KOSONG", "KOSONG"), mejaTampil().map { it.status })
            assertEquals(
                listOf(45000.0, 51750.0, 8250.0),
                db.query("SELECT total, grandTotal, kembali FROM jual_head WHERE noTrx = ?", noTrx) { listOf(it.getDouble(1), it.getDouble(2), it.getDouble(3)) }.single()
            )
        }
        assertEquals(listOf("ET" to 1.0, "NG" to 2.0), db.query("SELECT kodeBarang, qty FROM jual_detail ORDER BY kodeBarang") { it.getString(1) to it.getDouble(2) })
        assertEquals(8.0, Stok.qty("NG", "PST"))
        assertEquals(0, db.query("SELECT COUNT(*) FROM resto_cart") { it.getInt(1) }.single())
        assertEquals(listOf("1" to "KOSONG", "2" to "KOSONG"), statusMeja())
    }

    @Test
    fun billPpnIsStoredReportedJournaledAndPrintedWithTheOtherTaxes() {
        RestoTaxConfig(10.0, 5.0, 11.0).simpan()
        SessionManager.getInstance().printerName = "Stand-in Printer"
        listOf("Kas" to "1101", "Penjualan" to "4101", "PPN Keluaran" to "2101").forEach { (tipe, kode) ->
            db.update("INSERT INTO akun (kode, nama) VALUES (?, ?)", kode, tipe)
            db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES (?, ?)", tipe, kode)
        }
        val noTrx = state().run {
            meja("1")
            add("NG", 20000.0)
            add("ET", 5000.0)
            bayar(setOf("1"), cart, taxConfig.hitung(25000.0), 40000.0)
        }
        val today = LocalDate.now().toString()
        val ppnKeluaran = ppnLaporan(PpnReportType.KELUARAN).run(ReportFilter(today, today)).rows.single()
        // The filter keeps the first column and every column after the third.
        assertEquals(listOf<Any?>(noTrx, 28750.0, 2750.0, 31500.0), ppnKeluaran.filterIndexed { i, _ -> i == 0 || i > 2 })
        assertEquals(1, Pembukuan.prosesJurnal(today, today, listOf(PenjualanRepository.jurnalRule)).posted)
        assertEquals(
            listOf(Triple("1101", 31500.0, 0.0), Triple("4101", 0.0, 28750.0), Triple("2101", 0.0, 2750.0)),
            db.query("SELECT kodeAkun, debit, kredit FROM jurnal_detail ORDER BY id") { Triple(it.getString(1), it.getDouble(2), it.getDouble(3)) }
        )
        val struk = printed.readText()
        listOf("Subtotal +25.000", "Pajak Daerah +2.500", "Service +1.250", "PPN +2.750", "Total +31.500").forEach { assertTrue(Regex(it) in struk, it) }
    }

    @Test
    fun splitMovesLinesAndVoidIsLogged() {
        state().apply {
            meja("1")
            add("NG", 20000.0)
            add("ET", 5000.0)
            split(setOf(cart.last().id), "2")
            assertEquals(listOf("NG"), cart.map { it.kodeBarang })
            assertEquals(listOf("ET"), cartPerMeja["2"]!!.map { it.kodeBarang })
            assertFailsWith<IllegalArgumentException> { void(" ") }
            void("Tamu batal")
            assertTrue(cart.isEmpty())
        }
        assertEquals(
            listOf("RESTO", "Meja 1", "Tamu batal", "23000.0"),
            db.query("SELECT sumber, noTrx, alasan, total FROM void_log") { listOf(it.getString(1), it.getString(2), it.getString(3), it.getDouble(4).toString()) }.single()
        )
        assertEquals(listOf("1" to "KOSONG", "2" to "TERISI"), statusMeja())
    }

    @Test
    fun orderScreenAddsSendsAndPays() = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { RestoOrderScreen {} } }
        onAllNodesWithText("Nasi Goreng")[0].performClick()
        onAllNodesWithText("Nasi Goreng")[0].performClick()
        onNodeWithText("Kirim ke Dapur").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("✓ Dapur").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(printed.readText().contains("2 x Nasi Goreng"))
        onNodeWithText("Bayar").performClick()
        onAllNodesWithText("Bayar").onLast().performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Belum ada item").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(46000.0, db.query("SELECT grandTotal FROM jual_head") { it.getDouble(1) }.single())
        // A customer's long name leaves the search button its room.
        db.update("DELETE FROM customer WHERE kode = 'PJG'")
        db.update("INSERT INTO customer (kode, nama) VALUES ('PJG', ?)", "Raden Mas " + "Hadiwijaya ".repeat(8))
        onNodeWithContentDescription("Cari Pelanggan").performClick()
        onAllNodesWithText("Umum").onLast().performClick()
        onNodeWithText("PJG", substring = true).performClick()
        onNodeWithContentDescription("Cari Pelanggan").assertIsDisplayed().performClick()
        onAllNodesWithText("Pelanggan")[0].assertIsDisplayed()
    }
}
