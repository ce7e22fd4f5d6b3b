/*
 * Tests purchases, purchase returns, sales returns, the journaling of these transactions, and
 * reading an invoice file into a purchase. Before each test, reset empties every table in
 * Pembukuan.transaksiTables plus the master tables these tests write. It then keeps only location
 * PST, seeds items B01 (cost 1000) and B02 (cost 2000) and supplier S01, and sets a RETAIL company
 * in the shared session. Some tests drive screens through screen and pick, while others call view
 * models directly, for example beliKredit. Results are read back from Stok and from raw SQL.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.PeriodeTertutupException
import snr.keikopos.db.Pembukuan
import snr.keikopos.feature.transaksi.pembelian.PembelianJurnal
import snr.keikopos.db.Stok
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.returbeli.ReturBeliScreen
import snr.keikopos.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel
import snr.keikopos.global.AppState
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.stubs.StandInServer
import java.io.File
import java.time.LocalDate
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@OptIn(ExperimentalTestApi::class)
class PembelianTest {
    private val db = DatabaseHelper.database
    private val sessionManager = SessionManager.getInstance()
    /**
     * ISO yyyy-MM-dd text. take(7) on it gives the year-month period that tutup_buku closes.
     */
    private val today = LocalDate.now().toString()

    @BeforeTest
    fun reset() {
        (Pembukuan.transaksiTables + listOf("barang", "barang_unit", "supplier", "customer", "tutup_buku", "akun", "connected_account"))
            .forEach { db.update("DELETE FROM $it") }
        // PST is kept because every purchase and stock check here uses that location.
        db.update("DELETE FROM lokasi WHERE kode <> 'PST'")
        // These costs set the figures asserted below, for example 1000 per B01 on a purchase.
        db.update("INSERT INTO barang (kode, nama, satuan, hargaBeli, harga) VALUES ('B01', 'Beras', 'kg', 1000, 1500), ('B02', 'Gula', 'kg', 2000, 2500)")
        db.update("INSERT INTO supplier (kode, nama) VALUES ('S01', 'Sumber')")
        sessionManager.currentPerusahaan = PerusahaanEntity(1, "Toko", "", "", "RETAIL")
    }

    private fun screen(body: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
        AppState.isWideScreenState.value = true
        // Unlike master in MasterTest, body is composed directly, without a Navigator.
        setContent { AppRoot(sessionManager, RepositorySwitcher()) { body() } }
        check()
    }

    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The option must match exactly one node, or onNodeWithText fails. substring lets a prefix
     * such as "BL-" pick a document number.
     */
    private fun ComposeUiTest.pick(tag: String, option: String) {
        onNodeWithTag(tag).performClick()
        onNodeWithText(option, substring = true).performClick()
    }

    /** A credit purchase of [qty] B01 at 1000 in batch LOT1, saved through the view model. */
    private fun beliKredit(qty: Double) = PembelianViewModel().run {
        // addBarang must come before updateItem, because updateItem replaces cart[0]. copy keeps
        // the line's price and changes only qty and batch.
        kodeSupplier = "S01"
        addBarang("B01")
        updateItem(0, cart[0].copy(qty = qty, noBatch = "LOT1"))
        kredit = true
        save()
    }

    @Test
    fun purchaseOfTwoItemsOneWithABatchRaisesStockAtItsLocation() {
        screen({ PembelianScreen {} }) {
            pick("supplier", "S01 - Sumber")
            listOf("B01", "B02").forEach {
                onNodeWithTag("cariBarang").performTextInput(it)
                onNodeWithTag("tambahBarang").performClick()
            }
            // The first batch button belongs to B01, the first item added, so LOT1 and its expiry
            // attach to B01.
            onAllNodesWithContentDescription("Batch (Ctrl+B)").onFirst().performClick()
            onNodeWithTag("noBatch").performTextInput("LOT1")
            onNodeWithTag("expired").performTextInput("2027-01-31")
            onNodeWithTag("simpanBatch").performClick()
            // Index 1 is B02's edit button. Enter on the discount field confirms the edit with qty
            // 3.
            onAllNodesWithContentDescription("Edit item")[1].performClick()
            onNodeWithTag("editQty").performTextReplacement("3")
            onNodeWithTag("editDiskon").performClick().performKeyInput { pressKey(Key.Enter) }
            onNodeWithTag("simpanPembelian").performClick()
            waitForText("tersimpan")
        }
        assertEquals(1.0, Stok.qty("B01", "PST", noBatch = "LOT1"))
        assertEquals("2027-01-31", Stok.batches("B01", "PST").single().expired)
        assertEquals(3.0, Stok.qty("B02", "PST"))
        assertEquals(7000.0, db.query("SELECT tunai FROM beli_head") { it.getDouble(1) }.single())
    }

    @Test
    fun creditPurchaseLeavesTheSupplierDebtAndAClosedPeriodRefusesIt() {
        beliKredit(2.0)
        // 2 × 1000 bought on credit gives 2000. This must appear both as the supplier's saldo and
        // as the purchase's sisaHutang.
        assertEquals(2000.0, db.query("SELECT saldo FROM supplier WHERE kode = 'S01'") { it.getDouble(1) }.single())
        assertEquals(2000.0, db.query("SELECT sisaHutang FROM beli_head") { it.getDouble(1) }.single())
        // Closes the current month. The next purchase throws, and stock stays at 2, so the refused
        // purchase wrote no stock.
        db.update("INSERT INTO tutup_buku (periode) VALUES (?)", today.take(7))
        assertFailsWith<PeriodeTertutupException> { beliKredit(1.0) }
        assertEquals(2.0, Stok.qty("B01"))
    }

    @Test
    fun purchaseReturnAboveWhatWasBoughtIsRefusedAndAReturnLowersStockAndDebt() {
        beliKredit(5.0)
        screen({ ReturBeliScreen {} }) {
            pick("partner", "S01 - Sumber")
            pick("dokumen", "BL-")
            // 6 is more than the 5 bought, so the message names the maximum. Then 2 is accepted in
            // the same screen.
            onNodeWithTag("qty0").performTextReplacement("6")
            onNodeWithTag("simpan").performClick()
            waitForText("Qty retur Beras melebihi sisa transaksi (maks 5)")
            onNodeWithTag("qty0").performTextReplacement("2")
            onNodeWithTag("simpan").performClick()
        }
        // 5 − 2 leaves 3 in LOT1. Debt drops from 5000 by 2 × 1000 to 3000, on both the head and
        // the supplier.
        assertEquals(3.0, Stok.qty("B01", "PST", noBatch = "LOT1"))
        assertEquals(3000.0, db.query("SELECT sisaHutang FROM beli_head") { it.getDouble(1) }.single())
        assertEquals(3000.0, db.query("SELECT saldo FROM supplier") { it.getDouble(1) }.single())
        // A fresh view model allows at most 3 more to be returned, that is 5 bought minus 2
        // already returned.
        ReturBeliViewModel().run {
            pilihPartner("S01")
            pilihDokumen(dokumen.single().noTrx)
            assertEquals(3.0, items.single().maxQty)
        }
    }

    @Test
    fun salesReturnRaisesStockAndEveryTransactionIsJournaled() {
        beliKredit(5.0)
        // The sale is written as raw rows: 3 at 2000, with hpp 3 × 1000. Stok.take then removes
        // those 3 from LOT1, leaving 2.
        db.update("INSERT INTO jual_head (noTrx, tanggal, total, grandTotal, tunai) VALUES ('J-1', ?, 6000, 6000, 6000)", today)
        db.update("INSERT INTO jual_detail (noTrx, kodeBarang, namaBarang, qty, harga, subTotal, hpp, kodeLokasi, noBatch) VALUES ('J-1', 'B01', 'Beras', 3, 2000, 6000, 3000, 'PST', 'LOT1')")
        Stok.take("B01", "PST", 3.0, noBatch = "LOT1")
        // The empty partner selects the sale that has no customer. Returning 1 brings LOT1 back to
        // 3 and refunds 1 × 2000 as tunai.
        ReturJualViewModel().run {
            pilihPartner("")
            pilihDokumen("J-1")
            setQty(0, 1.0)
            save()
        }
        assertEquals(3.0, Stok.qty("B01", "PST", noBatch = "LOT1"))
        assertEquals(2000.0, db.query("SELECT tunai FROM retur_jual_head") { it.getDouble(1) }.single())
        // Also adds a purchase return, so each of the three journal sources has a transaction to
        // post.
        ReturBeliViewModel().run { pilihPartner("S01"); pilihDokumen(dokumen.single().noTrx); setQty(0, 1.0); save() }

        // Creates accounts A0 to A5 and links each one to the transaction type of the same name,
        // so that journaling finds an account for every type.
        listOf("Kas", "Persediaan", "Hutang Usaha", "Retur Penjualan", "Piutang Usaha", "HPP").forEachIndexed { i, tipe ->
            db.update("INSERT INTO akun (kode, nama) VALUES (?, ?)", "A$i", tipe)
            db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES (?, ?)", tipe, "A$i")
        }
        // Posts today's transactions for the three sources. It must report no errors and create
        // one jurnal_head for each source.
        val result = Pembukuan.prosesJurnal(today, today, listOf(PembelianJurnal.beli, PembelianJurnal.returBeli, PembelianJurnal.returJual))
        assertEquals(listOf<String>(), result.errors)
        assertEquals(listOf("PEMBELIAN", "RETUR_BELI", "RETUR_JUAL"), db.query("SELECT sumber FROM jurnal_head ORDER BY sumber") { it.getString(1) })
    }

    @Test
    fun salesReturnOfOneOfTwoSoldCostsOneItemsCost() {
        // 2 × B01 at 1500 is 3000, paid with "3.000" written with a dot as the thousands
        // separator.
        PenjualanViewModel(RepositorySwitcher(), sessionManager, ReceiptService()).run {
            onQtyChange("2")
            onKodeChange("B01")
            addToCart()
            onCashInputChange("3.000")
            onSimpan()
        }
        ReturJualViewModel().run { pilihPartner(""); pilihDokumen(dokumen.single().noTrx); setQty(0, 1.0); save() }
        // Returning 1 of 2 must cost one unit's hargaBeli of 1000, not the whole line's 2000.
        assertEquals(1000.0, db.query("SELECT hpp FROM retur_jual_head") { it.getDouble(1) }.single())
    }

    @Test
    fun invoiceReadGivesOneMatchedAndOneUnmatchedLineAndAddNewBarangMatchesIt() {
        // Port 0 lets the system choose a free port, which is read back from server.address.port
        // for the cloud URL property.
        val server = StandInServer.start(0)
        System.setProperty("keikopos.cloud.url", "http://127.0.0.1:${server.address.port}")
        // B01 exists and X99 does not. The total 111.000 is 10 × 1.100 + 4 × 25.000, with dots as
        // thousands separators.
        val faktur = File("target/test-data/faktur.txt").apply {
            writeText("FAKTUR INV-9\nKode | Nama | Qty | Harga\nB01 | Beras | 10 | 1.100\nX99 | Minyak Goreng | 4 | 25.000\nTotal | 111.000\n")
        }
        // The finally block stops the server and clears the property even if a UI step fails, so
        // no later test reaches this URL.
        try {
            screen({ PembelianScreen {} }) {
                onNodeWithText("Baca Faktur (AI)").performClick()
                onNodeWithTag("fileFaktur").performTextInput(faktur.absolutePath)
                onNodeWithTag("bacaFaktur").performClick()
                waitForText("2 baris faktur terbaca")
                onNodeWithText("Minyak Goreng").assertExists()
                onNodeWithContentDescription("Tambah barang baru").performClick()
                onNodeWithTag("simpan").performClick()
                waitForText("Barang tersimpan")
                onNodeWithContentDescription("Tambah barang baru").assertDoesNotExist()
            }
        } finally {
            server.stop(0)
            System.clearProperty("keikopos.cloud.url")
        }
        assertEquals(25000.0, db.query("SELECT hargaBeli FROM barang WHERE kode = 'X99'") { it.getDouble(1) }.single())
    }
}
