/*
 * Exercises the sale flow against the real database, the shared session and a printer that writes
 * receipts to the file named by the keikopos.printer.file property. Before each test, data()
 * empties the sale, stock, item, customer and bookkeeping tables. It then seeds a GDG location
 * with three items, two serial units for HP and stock for PLAIN and OBAT, and sets the session
 * options that the assertions count on. Tests drive either PenjualanViewModel directly or the
 * whole AppRoot through Compose UI tests, then check the cart state, the saved rows, the stock
 * left and the receipt text. settingsBack restores the session after each test, because every test
 * uses the same SessionManager instance.
 */
package snr.keikopos.feature

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.db.Stok
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowScreen
import snr.keikopos.feature.transaksi.penjualan_android.PenjualanAndroidFullScreenBinding
import snr.keikopos.global.AppState
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.shared.repository.PenjualanRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PenjualanTest {
    private val db = DatabaseHelper.database
    private val sm = SessionManager.getInstance()
    /**
     * data() deletes the receipt file, so readText in a test sees only what that test printed.
     */
    private val printer = File(System.getProperty("keikopos.printer.file"))
    /**
     * This is an ISO date string; the closed-period test takes its first seven characters as the
     * year-month period.
     */
    private val today = LocalDate.now().toString()

    @BeforeTest
    fun data() {
        listOf("jual_head", "jual_detail", "stok", "barang", "barang_unit", "barang_varian", "barang_harga", "customer", "tutup_buku", "jurnal_head", "jurnal_detail")
            .forEach { db.update("DELETE FROM $it") }
        // Only the GDG row of lokasi is removed and added again; other locations stay in place.
        db.update("DELETE FROM lokasi WHERE kode = 'GDG'")
        db.update("INSERT INTO lokasi (kode, nama) VALUES ('GDG', 'Gudang')")
        db.update("INSERT INTO barang (kode, nama, satuan, hargaBeli, harga) VALUES ('PLAIN', 'Teh Botol', 'PCS', 6000, 10000), ('HP', 'Handphone', 'UNIT', 900000, 1500000), ('OBAT', 'Paracetamol', 'STRIP', 2000, 5000)")
        db.update("INSERT INTO barang_unit (barangKode, barcode, status) VALUES ('HP', 'IMEI-1', 'TERSEDIA'), ('HP', 'IMEI-2', 'TERSEDIA')")
        // PLAIN starts with 20 in GDG, and every stock assertion below counts down from this
        // figure. OBAT's stock is stored under batch BT1 with an expiry, so adding OBAT opens the
        // batch dialog.
        Stok.move("PLAIN", "GDG", 20.0)
        Stok.move("OBAT", "GDG", 10.0, noBatch = "BT1", expired = "2030-01-01")
        sm.lokasi = "GDG"
        sm.autoQty = true
        // Point conversion is zeroed here; only the credit test sets it and checks the points
        // earned.
        sm.pointKonversi = 0.0
        sm.printerName = "Stand-in Printer"
        sm.printerFormat = ReceiptFormat.POS
        printer.delete()
    }

    @AfterTest
    fun settingsBack() = sm.resetSettings()

    private fun viewModel() = PenjualanViewModel(RepositorySwitcher(), sm, ReceiptService())

    /**
     * The quantity is set before the code, so addToCart adds the line with that quantity; the
     * default "1" adds a single unit.
     */
    private fun PenjualanViewModel.add(kode: String, qty: String = "1") {
        onQtyChange(qty)
        onKodeChange(kode)
        addToCart()
    }

    @Test
    fun itemsByCodeAskForTheirUnitAndBatch() {
        val vm = viewModel()
        vm.add("HP")
        assertTrue(vm.state.showUnitSelector)
        vm.onUnitSelected(vm.state.unitOptions.last())
        vm.add("OBAT", "2")
        assertTrue(vm.state.showBatchDialog)
        assertEquals("BT1", vm.state.batchDialogNoBatch)
        vm.confirmAddToCart("BT1", "2030-01-01")
        val (hp, obat) = vm.state.cartItems
        assertEquals("IMEI-2" to 1.0, hp.unit to hp.qty)
        assertEquals("BT1" to 10000.0, obat.noBatch to obat.subTotal)
        assertEquals(1510000.0, vm.state.totalBayar)
    }

    @Test
    fun unknownCodeShowsItsMessageAndAddsNothing() {
        val vm = viewModel()
        vm.add("NOPE")
        assertTrue(vm.state.cartItems.isEmpty())
        assertEquals("Barang dengan kode NOPE tidak ditemukan", vm.state.toastMessage)
    }

    @Test
    fun cetakSavesTakesStockShowsChangeAndPrintsTheReceipt() = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(PenjualanWindowScreen(mutableStateOf(false)) {}) } }
        onNodeWithTag("kode").performTextInput("PLAIN")
        onNodeWithTag("kode").performImeAction()
        onNodeWithTag("qty").performTextReplacement("3")
        onNodeWithTag("kode").performTextInput("PLAIN")
        onNodeWithTag("kode").performImeAction()
        // This waits up to 20 seconds for the Total node to appear before reading it.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTag("Total").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("Total").assertTextEquals("40.000")
        onNodeWithTag("cash").performTextReplacement("50000")
        onNodeWithText("Cetak").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTag("kembalian").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("kembalian").assertTextEquals("10.000")
        assertEquals(16.0, Stok.qty("PLAIN", "GDG"))
        assertEquals(listOf(40000.0 to 50000.0), db.query("SELECT grandTotal, tunai FROM jual_head") { it.getDouble(1) to it.getDouble(2) })
        val receipt = printer.readText()
        assertTrue("Teh Botol" in receipt && "4 PCS x 10.000" in receipt, receipt)
        assertTrue(Regex("Total +40.000").containsMatchIn(receipt) && Regex("Kembali +10.000").containsMatchIn(receipt), receipt)
    }

    @Test
    fun underpaidSaleKeptAsCreditOfTheNewCustomerWithItsCreditNota() {
        sm.pointKonversi = 10000.0
        val vm = viewModel()
        vm.saveNewCustomer(CustomerModel(kode = "", nama = "Budi", telepon = "0811"))
        vm.add("PLAIN", "3")
        vm.onCashInputChange("10.000")
        vm.onCetak()
        assertTrue(vm.state.showUnderpaidConfirmation)
        vm.handleUnderpaidNo()
        val head = db.query("SELECT kodeCustomer, kredit, sisaPiutang FROM jual_head") { Triple(it.getString(1), it.getDouble(2), it.getDouble(3)) }.single()
        assertEquals(Triple("CUST-0001", 20000.0, 20000.0), head)
        assertEquals(3.0 to 20000.0, db.query("SELECT point, saldo FROM customer WHERE nama = 'Budi'") { it.getDouble(1) to it.getDouble(2) }.single())
        val receipt = printer.readText()
        assertTrue("NOTA PENJUALAN KREDIT" in receipt && Regex("Kredit +20.000").containsMatchIn(receipt), receipt)
    }

    @Test
    fun closedPeriodRefusesTheSaleAndProsesJurnalBooksIt() {
        db.update("INSERT INTO tutup_buku (periode) VALUES (?)", today.take(7))
        val vm = viewModel()
        vm.add("PLAIN", "2")
        vm.onCashInputChange("20.000")
        vm.onSimpan()
        assertTrue(vm.state.toastMessage!!.contains("ditutup"))
        assertEquals(2, vm.state.cartItems.first().qty.toInt())
        assertEquals(20.0, Stok.qty("PLAIN", "GDG"))

        db.update("DELETE FROM tutup_buku")
        vm.onSimpan()
        assertFalse(vm.state.cartItems.isNotEmpty())
        // The account map is replaced so the journal rule finds Kas, Penjualan, HPP and Persediaan
        // by transaction type.
        db.update("DELETE FROM akun")
        db.update("DELETE FROM connected_account")
        listOf("Kas" to "1-100", "Penjualan" to "4-100", "HPP" to "5-100", "Persediaan" to "1-300").forEach { (tipe, kode) ->
            db.update("INSERT INTO akun (kode, nama) VALUES (?, ?)", kode, tipe)
            db.update("INSERT INTO connected_account (tipeTransaksi, kodeAkun) VALUES (?, ?)", tipe, kode)
        }
        // Exactly one sale is posted. Its rows are a cash debit and a sales credit of 2 × 10,000 =
        // 20,000, then a cost debit and an inventory credit of 2 × hargaBeli 6,000 = 12,000, in
        // that order.
        val result = Pembukuan.prosesJurnal(today, today, listOf(PenjualanRepository.jurnalRule))
        assertEquals(1, result.posted, result.errors.toString())
        val rows = db.query("SELECT kodeAkun, debit, kredit FROM jurnal_detail ORDER BY id") { Triple(it.getString(1), it.getDouble(2), it.getDouble(3)) }
        assertEquals(listOf(Triple("1-100", 20000.0, 0.0), Triple("4-100", 0.0, 20000.0), Triple("5-100", 12000.0, 0.0), Triple("1-300", 0.0, 12000.0)), rows)
    }

    @Test
    fun narrowScreenSellsOneItem() = runComposeUiTest {
        AppState.isWideScreenState.value = false
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(PenjualanAndroidFullScreenBinding()) } }
        onNodeWithTag("kode").performTextInput("PLAIN")
        onNodeWithTag("kode").performImeAction()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Teh Botol").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Simpan").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithTag("kembalian").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(19.0, Stok.qty("PLAIN", "GDG"))
    }
}
