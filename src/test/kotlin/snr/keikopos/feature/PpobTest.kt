package snr.keikopos.feature

import androidx.compose.runtime.mutableStateOf
import snr.keikopos.feature.transaksi.penjualan_android.PenjualanAndroidFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.PPOBScreen
import cafe.adriel.voyager.core.screen.Screen
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.performSemanticsAction
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.transaksi.penjualan.Mopul
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowScreen
import snr.keikopos.feature.transaksi.penjualan.ui.MopulItem
import snr.keikopos.global.AppState
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.ReceiptFormat
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.stubs.PpobStandIn
import snr.keikopos.stubs.StandInServer
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PpobTest {
    private val db = DatabaseHelper.database
    private val sm = SessionManager.getInstance()
    private val printer = File(System.getProperty("keikopos.printer.file"))
    private lateinit var server: com.sun.net.httpserver.HttpServer

    @BeforeTest
    fun start() {
        File(StandInServer.dataDir, "ppob").deleteRecursively()
        // Port 0 lets the system pick a free port, and the real port is read back from
        // server.address to build the URL.
        server = StandInServer.start(0)
        System.setProperty("keikopos.ppob.url", "http://127.0.0.1:${server.address.port}")
        listOf("jual_head", "jual_detail", "stok", "lokasi").forEach { db.update("DELETE FROM $it") }
        db.update("INSERT INTO lokasi (kode, nama) VALUES ('GDG', 'Gudang')")
        sm.resetSettings()
        sm.lokasi = "GDG"
        sm.printerName = "Stand-in Printer"
        sm.printerFormat = ReceiptFormat.POS
        sm.iakPhone = PpobStandIn.USERNAME
        sm.iakApiKey = PpobStandIn.API_KEY
        // No company is selected by default; the UI tests set one, because whether the PPOB menu
        // is offered depends on the business type.
        sm.currentPerusahaan = null
        printer.delete()
    }

    @AfterTest
    fun stop() {
        // The server is stopped without a grace period, and the URL property is cleared so nothing
        // afterwards points at the stopped server.
        server.stop(0)
        System.clearProperty("keikopos.ppob.url")
        listOf("jual_head", "jual_detail", "stok").forEach { db.update("DELETE FROM $it") }
        sm.resetSettings()
        sm.currentPerusahaan = null
    }

    /**
     * until polls the condition every 50 ms and fails with an IllegalStateException reading
     * "timeout" once 20 seconds have passed. It blocks the test thread, so the view model's work
     * has to move forward on other threads in the meantime.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timeout" }
            Thread.sleep(50)
        }
    }

    /**
     * This counts as done when neither list fetch is running and no purchase or payment is still
     * being processed.
     */
    private fun PenjualanViewModel.idle() = until { state.run { !isFetchingPrepaidList && !isFetchingPostpaidList && !isMopulProcessing } }

    /**
     * It passes a MopulItem that carries only type, category and number, as if it were picked in
     * the modal, then waits and returns the prepaid or postpaid list that matches the type.
     */
    private fun PenjualanViewModel.cari(tipe: String, kategori: String, nomor: String): List<MopulItem> {
        onMopulSelectedFromModal(MopulItem(tipe = tipe, kategori = kategori, nomor = nomor))
        idle()
        return if (tipe == Mopul.PRABAYAR) state.prepaidList else state.postpaidList
    }

    private fun viewModel() = PenjualanViewModel(RepositorySwitcher(), sm, ReceiptService())

    @Test
    fun pulsaAtTheProviderPricePlusItsMarginIsSavedAndPrintedAsASaleLine() {
        sm.pulsaUpsell = "5"
        val vm = viewModel()
        vm.selectPrepaidItem(vm.cari(Mopul.PRABAYAR, "pulsa", "081234567890").first { it.kode == "htelkomsel10000" })
        vm.idle()
        val line = vm.state.cartItems.single()
        assertEquals(10710.0 to 10200.0, line.harga to line.hpp)
        assertTrue(PpobStandIn.requestLog.readText().contains("\"productCode\":\"htelkomsel10000\""))
        vm.onCashInputChange("20.000")
        vm.onCetak()
        // The toast is passed as the failure message, so a refused save shows its reason.
        assertEquals(listOf(10710.0), db.query("SELECT grandTotal FROM jual_head") { it.getDouble(1) }, vm.state.toastMessage)
        assertEquals(0, db.query("SELECT COUNT(*) FROM stok") { it.getInt(1) }.single())
        assertTrue("Telkomsel 10.000 081234567890\nSN ${line.namaBarang!!.substringAfter(" SN ")}\n" in printer.readText(), printer.readText())
    }

    @Test
    fun postpaidBillIsAskedPaidAndJoinsTheSaleWhenItsPendingPaymentSettles() {
        sm.postpaidUpsell = "2"
        val vm = viewModel()
        vm.onPostpaidSelected(vm.cari(Mopul.PASCABAYAR, "bpjs", "8888801234567890").single())
        vm.idle()
        val tagihan = vm.state.selectedPostpaidItem!!
        assertEquals(listOf("SITI AMINAH", "INQUIRY"), listOf(tagihan.namaPelanggan, tagihan.status))
        assertEquals(155550.0, tagihan.harga)
        vm.payPostpaid(tagihan)
        vm.idle()
        assertEquals("PENDING", vm.state.selectedPostpaidItem?.status)
        assertTrue(vm.state.cartItems.isEmpty())
        vm.checkPostpaidStatus(vm.state.selectedPostpaidItem!!)
        vm.idle()
        assertEquals(listOf(155550.0), vm.state.cartItems.map { it.subTotal })
        assertTrue(!vm.state.isPostpaidDetailVisible && !vm.state.isPostpaidListVisible)
        vm.payPostpaid(tagihan)
        vm.idle()
        assertEquals("Tagihan ${tagihan.refId} sudah dibayar" to ToastLevel.Danger, vm.state.toastMessage to vm.state.toastLevel)
    }

    @Test
    fun providerRefusesAnUnknownNumberAndAWrongKey() {
        val vm = viewModel()
        vm.selectPrepaidItem(vm.cari(Mopul.PRABAYAR, "pulsa", "089999999999").first())
        vm.idle()
        assertEquals("Nomor pelanggan 089999999999 tidak dikenal", vm.state.toastMessage)
        vm.onPostpaidSelected(vm.cari(Mopul.PASCABAYAR, "pln", "999").single())
        vm.idle()
        assertEquals("Nomor pelanggan 999 tidak ditemukan", vm.state.toastMessage)
        sm.iakApiKey = "kunci-salah"
        assertTrue(vm.cari(Mopul.PRABAYAR, "", "081234567890").isEmpty())
        assertEquals("Sign atau API key salah", vm.state.toastMessage)
        assertTrue(vm.state.cartItems.isEmpty())
    }

    @Test
    fun theSaleKeepsItsLinesWhilePpobIsOpenAndGetsThePaidOnesAdded() {
        AppState.isWideScreenState.value = true
        // The wide screen opens PPOB through its button's click action, while the narrow test
        // pushes PPOBScreen onto the navigator directly.
        keepsTheSaleOverPpob(PenjualanWindowScreen(mutableStateOf(false)) {}) { onNodeWithText("PPOB").performSemanticsAction(SemanticsActions.OnClick) }
    }

    @Test
    fun theNarrowSaleScreenKeepsItsLinesOverPpob() {
        AppState.isWideScreenState.value = false
        keepsTheSaleOverPpob(PenjualanAndroidFullScreenBinding()) { it.push(PPOBScreen()) }
    }

    /**
     * This opens the given sale screen for a RETAIL company and keeps its Navigator in nav. lunas
     * sends a settled purchase into Mopul.terbayar for that navigator, once before PPOB opens and
     * once while PPOB is on top. After going back, both lines must be shown, so a line that
     * arrives during PPOB is added and the earlier line is kept.
     */
    private fun keepsTheSaleOverPpob(sale: Screen, bukaPpob: ComposeUiTest.(Navigator) -> Unit) = runComposeUiTest {
        // RETAIL is used here because a TOKO company is refused the PPOB menu, as the last test
        // checks.
        sm.currentPerusahaan = PerusahaanEntity(1, "Konter", "", "", "RETAIL")
        lateinit var nav: Navigator
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(sale) { nav = it; CurrentScreen() } } }
        // trySend does not suspend, so it can be called straight from the test thread.
        val lunas = { nama: String -> Mopul.terbayar(nav).trySend(MopulItem("pln", nama, 253000.0, nomor = "512345678901", status = Mopul.SUKSES, sn = "SN1")) }
        lunas("Pulsa Satu")
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Pulsa Satu", substring = true).fetchSemanticsNodes().isNotEmpty() }
        bukaPpob(nav)
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Pulsa, token dan tagihan").fetchSemanticsNodes().isNotEmpty() }
        lunas("PLN Dua")
        onNodeWithContentDescription("Kembali").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("PLN Dua", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(onAllNodesWithText("Pulsa Satu", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun ppobButtonIsRefusedForTokoAndElseItsPurchaseComesBackAsASaleLine() = runComposeUiTest {
        AppState.isWideScreenState.value = true
        sm.pulsaUpsell = "5"
        sm.currentPerusahaan = PerusahaanEntity(1, "Toko", "", "", "TOKO")
        setContent { AppRoot(sm, RepositorySwitcher()) { Navigator(PenjualanWindowScreen(mutableStateOf(false)) {}) } }
        onNodeWithText("PPOB").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Menu PPOB tidak tersedia untuk jenis usaha TOKO").fetchSemanticsNodes().isNotEmpty() }
        sm.currentPerusahaan = PerusahaanEntity(1, "Konter", "", "", "RETAIL")
        onNodeWithText("PPOB").performClick()
        onNode(hasSetTextAction() and hasText("Nomor Pelanggan")).performTextReplacement("081234567890")
        onNodeWithText("Tampilkan Produk").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Telkomsel 10.000").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Telkomsel 10.000").performClick()
        onNodeWithText("Beli").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("masuk ke penjualan", substring = true).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Kembali").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Telkomsel 10.000 081234567890", substring = true).fetchSemanticsNodes().isNotEmpty() }
        sm.iakApiKey = null
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("PPOB").fetchSemanticsNodes().isEmpty() }
    }
}
