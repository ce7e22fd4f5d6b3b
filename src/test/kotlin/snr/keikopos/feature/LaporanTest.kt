/*
 * Tests the report screens: the period shortcuts of the filter dialog, the filter layout, applying
 * and cancelling filter picks, and the figures of the sales, account, profit and loss, balance
 * sheet and Excel reports. Screens are shown in a 1400×900 desktop window with the wide layout on,
 * inside a Navigator through LaporanHost. The accounting tests share seedJournals, which posts
 * four balanced journals dated today. Those journals give Kas 1,050, a profit of 150, and total
 * aktiva and pasiva of 1,150. The sales tests create data through PenjualanViewModel the way a
 * cashier would, then read the report rows.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runDesktopComposeUiTest
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.Pembukuan
import snr.keikopos.feature.laporan.FilterConfig
import snr.keikopos.feature.laporan.LaporanScreen
import snr.keikopos.feature.laporan.ReportFilter
import snr.keikopos.feature.laporan.ReportFilterDialog
import snr.keikopos.feature.laporan.daftarLaporan
import snr.keikopos.feature.laporan.labaRugi
import snr.keikopos.feature.laporan.neraca
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.global.AppState
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Wraps a composable as a Voyager Screen so it can be the root of the Navigator in show.
 */
private class LaporanHost(val body: @Composable () -> Unit) : Screen {
    @Composable
    override fun Content() = body()
}

@OptIn(ExperimentalTestApi::class)
class LaporanTest {
    private val db = DatabaseHelper.database

    private fun show(body: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runDesktopComposeUiTest(1400, 900) {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { Navigator(LaporanHost(body)) } }
        check()
    }

    /** Opens the period dropdown showing [from], picks [to], and answers the dates the dialog sent. */
    private fun period(reportName: String, from: String, to: String): Pair<String, String> {
        // Both stay "?" when the dialog sends nothing, so a failed assertion shows which callback
        // was missing.
        var dari = "?"
        var sampai = "?"
        show({
            // Every value starts empty, and only the two period callbacks are recorded; the rest
            // do nothing.
            ReportFilterDialog(
                reportName = reportName, config = FilterConfig(showPeriode = true), sessionManager = SessionManager.getInstance(),
                dari = "", sampai = "", selectedJenis = "", selectedLokasi = "", selectedSupplier = "", selectedCustomer = "",
                selectedBarang = "", selectedSort = "", selectedUserId = "", selectedStatus = "",
                onDariChange = { dari = it }, onSampaiChange = { sampai = it }, onJenisChange = {}, onLokasiChange = {},
                onSupplierClick = {}, onCustomerClick = {}, onBarangClick = {}, onSortChange = {}, onUserIdChange = {},
                onStatusChange = {}, onExport = {}, onDismiss = {}, onSupplierSelect = {}, onCustomerSelect = {}, onBarangSelect = {}
            )
        }) {
            // from is the label the dropdown shows before any choice, and it differs by report.
            onNodeWithText(from).assertIsDisplayed().performClick()
            onNodeWithText(to).performClick()
            // Lets the click's callbacks finish before dari and sampai are read.
            waitForIdle()
        }
        return dari to sampai
    }

    @Test
    fun periodShortcutsSendTheirRange() {
        val today = LocalDate.now()
        val lastMonth = YearMonth.from(today).minusMonths(1)
        // Last month runs from its first day to its last.
        assertEquals(lastMonth.atDay(1).toString() to lastMonth.atEndOfMonth().toString(), period("Penjualan", "Hari Ini", "Bulan Lalu"))
        // Minggu Ini starts on Monday of the current week and ends today.
        assertEquals(today.with(java.time.DayOfWeek.MONDAY).toString() to today.toString(), period("Penjualan", "Hari Ini", "Minggu Ini"))
        // YTD runs from 1 January to today.
        assertEquals("${today.year}-01-01" to today.toString(), period("Laba Rugi", "Current Date", "YTD"))
        val year = (today.year - 1).toString()
        // In the multi-month report the dropdown shows the current year, and picking last year
        // covers all of it.
        assertEquals("$year-01-01" to "$year-12-31", period("Laba Rugi Multi-Bulan", today.year.toString(), year))
    }

    @Test
    fun fourFieldFiltersKeepTheirButtonsInView() = listOf("Penjualan", "Penjualan per Barang", "Mutasi Stok").forEach { name ->
        show({ LaporanScreen(daftarLaporan.first { it.name == name }, onBack = {}) }) {
            // Each of these reports has four filter fields, and the three buttons must still be
            // displayed at this window height.
            listOf("Batal", "Excel", "Tampilkan").forEach { onNodeWithText(it).assertIsDisplayed() }
        }
    }

    private fun akun(kode: String, nama: String, kategori: String) =
        db.update("INSERT INTO akun (kode, nama, kategori, tipe) VALUES (?, ?, ?, 'Detail')", kode, nama, kategori)

    private fun seedJournals() {
        // Empties every journaled table and every closed period, so only the four journals below
        // count.
        Pembukuan.transaksiTables.forEach { db.update("DELETE FROM $it") }
        db.update("DELETE FROM tutup_buku")
        db.update("DELETE FROM akun")
        akun("1101", "Kas", "Aset"); akun("1301", "Persediaan", "Aset"); akun("3101", "Modal", "Modal")
        akun("4101", "Penjualan", "Pendapatan"); akun("5101", "HPP", "Beban"); akun("6101", "Biaya Listrik", "Beban")
        val t = LocalDate.now().toString()
        // Kas 1101 moves +1,000 −400 +500 −50 = 1,050, and Persediaan 1301 moves +400 −300 = 100.
        Pembukuan.post(JurnalDraft("UMUM", "M1", t, "setoran", listOf(JurnalLine("1101", debit = 1000.0), JurnalLine("3101", kredit = 1000.0))))
        Pembukuan.post(JurnalDraft("UMUM", "B1", t, "beli", listOf(JurnalLine("1301", debit = 400.0), JurnalLine("1101", kredit = 400.0))))
        // Revenue of 500 less HPP of 300 and listrik of 50 gives a profit of 150.
        Pembukuan.post(JurnalDraft("UMUM", "J1", t, "jual", listOf(
            JurnalLine("1101", debit = 500.0), JurnalLine("4101", kredit = 500.0), JurnalLine("5101", debit = 300.0), JurnalLine("1301", kredit = 300.0)
        )))
        Pembukuan.post(JurnalDraft("UMUM", "K1", t, "listrik", listOf(JurnalLine("6101", debit = 50.0), JurnalLine("1101", kredit = 50.0))))
    }

    @Test
    fun penjualanPerBarangTakesTheSavedLineCost() {
        listOf("jual_head", "jual_detail", "barang").forEach { db.update("DELETE FROM $it") }
        // Each unit costs 12,000 and sells for 15,000.
        db.update("INSERT INTO barang (kode, nama, hargaBeli, harga) VALUES ('NG', 'Nasi Goreng', 12000, 15000)")
        PenjualanViewModel(RepositorySwitcher(), SessionManager.getInstance(), ReceiptService()).run {
            onQtyChange("5")
            onKodeChange("NG")
            addToCart()
            onCashInputChange("75.000")
            // Five units are sold for 75,000 and paid in full.
            onSimpan()
        }
        val row = daftarLaporan.first { it.name == "Penjualan per Barang" }.run(ReportFilter()).rows.single()
        // From column 3 on: sales of 5 × 15,000 = 75,000, cost of 5 × 12,000 = 60,000, and profit
        // of 15,000.
        assertEquals(listOf(75000.0, 60000.0, 15000.0), row.drop(3).map { (it as Number).toDouble() })
    }

    @Test
    fun aFilterPickCountsOnceAppliedAndBatalDropsIt() {
        listOf("jual_head", "jual_detail", "barang").forEach { db.update("DELETE FROM $it") }
        // Deleting first keeps the insert from adding a second CBG row when the test runs again on
        // the same database.
        db.update("DELETE FROM lokasi WHERE kode = 'CBG'")
        db.update("INSERT INTO lokasi (kode, nama) VALUES ('CBG', 'Cabang')")
        db.update("INSERT INTO barang (kode, nama, hargaBeli, harga) VALUES ('MY', 'Minyak 2L', 30000, 35000), ('GL', 'Gula', 12000, 15000)")
        PenjualanViewModel(RepositorySwitcher(), SessionManager.getInstance(), ReceiptService()).run {
            // One of each item: 35,000 + 15,000 = 50,000, the cash given.
            listOf("MY", "GL").forEach { onQtyChange("1"); onKodeChange(it); addToCart() }
            onCashInputChange("50.000")
            onSimpan()
        }
        show({ LaporanScreen(daftarLaporan.first { it.name == "Penjualan per Barang" }, onBack = {}) }) {
            val ada = { teks: String -> onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty() }
            // Scrolls the filter form to the item picker, opens its search and clicks the last
            // node named Minyak 2L. It then waits until the search closes with the name shown in
            // the form.
            val pilihMinyak = {
                onNode(hasScrollAction() and hasAnyDescendant(hasText("Pilih barang untuk filter"))).performScrollToNode(hasText("Pilih barang untuk filter"))
                onNodeWithText("Pilih barang untuk filter").performClick()
                waitUntil { ada("Cari Barang") }
                onAllNodesWithText("Minyak 2L").onLast().performClick()
                waitUntil { ada("Minyak 2L") && !ada("Cari Barang") }
            }
            pilihMinyak()
            // Batal discards the pick, so the reopened filter no longer shows Minyak 2L.
            onNodeWithText("Batal").performClick()
            onNodeWithContentDescription("Filter").performClick()
            waitUntil { ada("Tampilkan") }
            assertFalse(ada("Minyak 2L"))
            onNodeWithText("Tampilkan").performClick()
            // With no item filter, both items are listed.
            waitUntil { ada("Gula") && ada("Minyak 2L") }
            onNodeWithContentDescription("Filter").performClick()
            pilihMinyak()
            onNodeWithText("Tampilkan").performClick()
            // Waits for the filter dialog to close before reading the report.
            waitUntil { !ada("Tampilkan") }
            assertTrue(ada("Minyak 2L"))
            assertFalse(ada("Gula"))
            // The Lokasi field shows the name picked, and the report keeps to that location.
            onNodeWithContentDescription("Filter").performClick()
            onNodeWithText("Lokasi *").performClick()
            onNodeWithText("Cabang").performClick()
            // The field shows the name Cabang rather than the code CBG.
            waitUntil { ada("Cabang") && !ada("CBG") }
            onNodeWithText("Tampilkan").performClick()
            // No sale is expected at this location.
            waitUntil { ada("Tidak ada data") }
        }
    }

    @Test
    fun laporanAkunListsThePickedAccountsJournal() {
        seedJournals()
        // Leaves no Connected Account rows.
        db.update("DELETE FROM connected_account")
        show({ LaporanScreen(daftarLaporan.first { it.name == "Laporan Akun" }, onBack = {}) }) {
            onNodeWithText("Pilih Sumber Kas / Akun").performClick()
            onNodeWithText("1101 - Kas").performClick()
            onNodeWithText("Tampilkan").performClick()
            waitUntil { onAllNodesWithText("UMUM-K1").fetchSemanticsNodes().isNotEmpty() }
            // 1.050 is the Kas balance from seedJournals, in the dotted thousands format.
            onNodeWithText("1.050").assertIsDisplayed()
        }
    }

    @Test
    fun labaRugiAndNeracaFollowTheJournals() {
        seedJournals()
        // Runs from the first of this month to today, which includes the journals dated today.
        val f = ReportFilter(tanggalAwal = LocalDate.now().withDayOfMonth(1).toString(), tanggalAkhir = LocalDate.now().toString())
        // The last row carries the profit of 150 in column 3.
        assertEquals(listOf("Laba Bersih", "", "", 150.0), labaRugi(f).rows.last())
        val n = neraca(f).rows
        // Expected to be Kas 1,050 plus Persediaan 100.
        val aktiva = n.first { it[0] == "Total Aktiva" }[3]
        assertEquals(1150.0, aktiva)
        // Pasiva must equal aktiva; 1,150 also matches Modal 1,000 plus the profit of 150.
        assertEquals(aktiva, n.first { it[0] == "Total Pasiva" }[3])
    }

    @Test
    fun excelHoldsTheShownRows() {
        seedJournals()
        val file = File.createTempFile("laba-rugi", ".xlsx")
        // pickFile returns the temporary file, so the export is written where the test can read
        // it.
        show({ LaporanScreen(daftarLaporan.first { it.name == "Laba Rugi" }, onBack = {}, pickFile = { file }) }) {
            onNodeWithText("Current Date").performClick()
            // Switches the period from the current date to month to date, which covers the
            // journals dated today.
            onNodeWithText("MTD").performClick()
            onNodeWithText("Excel").performClick()
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Laporan disimpan", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        XSSFWorkbook(file).use { wb ->
            val sheet = wb.getSheetAt(0)
            // Row 0 holds the header.
            assertEquals("Kelompok", sheet.getRow(0).getCell(0).stringCellValue)
            assertEquals("Laba Bersih", sheet.getRow(sheet.lastRowNum).getCell(0).stringCellValue)
            // The last row holds the same profit of 150 as the screen.
            assertEquals(150.0, sheet.getRow(sheet.lastRowNum).getCell(3).numericCellValue)
        }
    }
}
