/*
 * Tests the dashboard against the shared database and its dashboard repository. Before each test,
 * reset empties the sales, purchase, cash, stock and customer tables; jual writes one sale head
 * with a single detail row. The cases check period windows, the totals loadDashboard puts into
 * DashboardState, which sheet each DashboardDrillDown click opens, and saving a manual variant
 * stock split. They also drive the composed DashboardSection. Global state such as AppState's
 * wide-screen flag and the SessionManager singleton carries over between tests.
 */
package snr.keikopos.feature

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import snr.keikopos.AppRoot
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.sections.DashboardState
import snr.keikopos.feature.sections.loadDashboard
import snr.keikopos.feature.sections.manualQty
import snr.keikopos.feature.sections.DashboardDrillDown
import snr.keikopos.feature.sections.saveManualDistribution
import snr.keikopos.feature.sections.dashboard.DailyMetric
import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.global.AppState
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.repository.RepositorySwitcher
import java.time.LocalDate
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class DashboardTest {
    /**
     * One database serves every test, so results depend on reset running first.
     */
    private val db = DatabaseHelper.database
    private val repo = RepositoryHelper.getDashboardRepository()
    private val today = LocalDate.now()

    @BeforeTest
    fun reset() {
        listOf("jual_head", "jual_detail", "beli_head", "biaya_operasional", "piutang_bayar", "hutang_bayar", "barang", "barang_varian", "barang_unit", "customer", "stok")
            .forEach { db.update("DELETE FROM $it") }
    }

    /**
     * Tunai is whatever grand leaves after nonTunai and kredit, and all kredit stays owed. For
     * example, J2 with grand 50,000 and kredit 50,000 stores tunai 0 and sisaPiutang 50,000. Each
     * sale is stamped 10:00 on the given day.
     */
    private fun jual(no: String, tanggal: LocalDate, grand: Double, hpp: Double, nonTunai: Double = 0.0, kredit: Double = 0.0, customer: String? = null, deleted: Int = 0) {
        db.insert(
            "INSERT INTO jual_head (noTrx, tanggal, kodeCustomer, namaCustomer, grandTotal, tunai, nonTunai, kredit, sisaPiutang, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            no, "$tanggal 10:00:00", customer, customer, grand, grand - nonTunai - kredit, nonTunai, kredit, kredit, deleted
        )
        // Each sale sells one unit of B1 at its grand total, with hpp as the cost.
        db.insert("INSERT INTO jual_detail (noTrx, kodeBarang, namaBarang, qty, harga, subTotal, hpp) VALUES (?, 'B1', 'Kopi', 1, ?, ?, ?)", no, grand, grand, hpp)
    }

    /**
     * Today has J1 and J2 live and J4 deleted; yesterday has J3, fully non-tunai. It also adds
     * today's operating cost, receivable payment, cash purchase and debt payment, plus customer C1
     * with 12 points.
     */
    private fun transaksiHariIni() {
        jual("J1", today, 100_000.0, 60_000.0)
        jual("J2", today, 50_000.0, 30_000.0, kredit = 50_000.0, customer = "C1")
        jual("J3", today.minusDays(1), 20_000.0, 5_000.0, nonTunai = 20_000.0)
        jual("J4", today, 999.0, 0.0, deleted = 1)
        db.insert("INSERT INTO customer (kode, nama, point) VALUES ('C1', 'Budi', 12)")
        db.insert("INSERT INTO biaya_operasional (noTrx, tanggal, namaBiaya, jumlah) VALUES ('BO1', ?, 'Listrik', 10000)", "$today")
        db.insert("INSERT INTO piutang_bayar (noTrx, tanggal, namaCustomer, bayar) VALUES ('PP1', ?, 'Budi', 5000)", "$today")
        db.insert("INSERT INTO beli_head (noTrx, tanggal, namaSupplier, tunai) VALUES ('PB1', ?, 'Toko A', 40000)", "$today")
        db.insert("INSERT INTO hutang_bayar (noTrx, tanggal, namaSupplier, bayar) VALUES ('PH1', ?, 'Toko A', 15000)", "$today")
    }

    @Test
    fun periodWindowsAndCustomRangeLength() {
        // A Sunday, so the week runs back to Monday the 9th.
        val d = LocalDate.parse("2026-03-15")
        assertEquals(d to d, DashboardPeriod.TODAY.window(null, null, d))
        assertEquals(LocalDate.parse("2026-03-09") to d, DashboardPeriod.THIS_WEEK.window(null, null, d))
        assertEquals(LocalDate.parse("2026-03-01") to d, DashboardPeriod.THIS_MONTH.window(null, null, d))
        assertEquals(LocalDate.parse("2026-01-01") to d, DashboardPeriod.THIS_YEAR.window(null, null, d))
        assertEquals(LocalDate.parse("2026-02-01") to LocalDate.parse("2026-02-07"), DashboardPeriod.CUSTOM.window("2026-02-01", "2026-02-07", d))
        // An unparseable start with no end falls back to the 30 days ending on the given date, 14
        // February to 15 March.
        assertEquals(LocalDate.parse("2026-02-14") to d, DashboardPeriod.CUSTOM.window("x", null, d))

        val st = DashboardState()
        loadDashboard(st, repo, DashboardPeriod.CUSTOM, "2026-02-01", "2026-02-07", d)
        // Seven days, 1 to 7 February, is not long and gives one daily metric per day; adding the
        // eighth day makes it long.
        assertFalse(st.isCustomLongRange.value)
        assertEquals(7, st.dailyMetrics.value.size)
        loadDashboard(st, repo, DashboardPeriod.CUSTOM, "2026-02-01", "2026-02-08", d)
        assertTrue(st.isCustomLongRange.value)
    }

    @Test
    fun figuresAreTheSumsOfThePeriodsTransactions() {
        transaksiHariIni()
        val st = DashboardState()
        loadDashboard(st, repo, DashboardPeriod.TODAY, null, null)
        // Only J1 and J2 count. Omzet is 100,000 + 50,000 and hpp is 60,000 + 30,000, so gross is
        // 60,000 and net is 60,000 less the 10,000 cost. Cash sales are 100,000 because J2 is all
        // credit, and purchases plus debt paid are 40,000 + 15,000.
        with(st.periodData.value) {
            assertEquals(150_000.0, omzet)
            assertEquals(90_000.0, hpp)
            assertEquals(60_000.0, labaKotor)
            assertEquals(50_000.0, labaBersih)
            assertEquals(2, jumlahTransaksi)
            assertEquals(100_000.0, cashSales)
            assertEquals(50_000.0, jualKredit)
            assertEquals(5_000.0, penerimaanPiutang)
            assertEquals(55_000.0, beliCash + bayarHutang)
        }
        // Shows Budi although J2 stored C1 as its name, so the name comes from the customer row by
        // kode.
        assertEquals(listOf("Budi" to 50_000.0), repo.piutangCustomers().map { it.nama to it.saldo })
        assertEquals(1, st.countPiutang.intValue)
        assertEquals(12.0, st.totalPoints.doubleValue)
        // J3 (yesterday) and J4 (deleted) are absent.
        assertEquals(listOf("J2", "J1"), repo.penjualan("$today", "$today").map { it.noTrx })

        loadDashboard(st, repo, DashboardPeriod.THIS_WEEK, null, null)
        // Expects J3's 20,000, all non-tunai, added to today's 150,000.
        assertEquals(170_000.0, st.periodData.value.omzet)
        assertEquals(20_000.0, st.periodData.value.nonTunai)
        assertEquals(7, st.dailyMetrics.value.size)
        // The last of the seven days is today.
        assertEquals(150_000.0, st.dailyMetrics.value.last().omzet)
        // B1's quantity over J1, J2 and J3, one each; the deleted J4 is left out.
        assertEquals(3.0, st.topProducts.value.single().value)
        loadDashboard(st, repo, DashboardPeriod.THIS_YEAR, null, null)
        // One monthly entry per month so far this year.
        assertEquals(today.monthValue, st.monthlyMetrics.value.size)
    }

    @Test
    fun shortRangeOpensTheItemSheetAndLongRangeTheDays() {
        val chart = listOf(DailyMetric("01/03", omzet = 10.0), DailyMetric("02/03", omzet = 20.0))
        val period = mutableStateOf(DashboardPeriod.TODAY)
        val longRange = mutableStateOf(true)
        val (salesSheet, itemSheet, metricSheet, cashSheet) = List(4) { mutableStateOf(false) }
        val title = mutableStateOf("")
        val items = mutableStateOf<List<DailyMetric>>(emptyList())
        val type = mutableStateOf("")
        val cashItems = mutableStateOf<List<Pair<String, Double>>>(emptyList())
        // Every drill-down shares the same state holders, so each click's effect shows in them;
        // only the label changes between calls.
        fun drill(label: String) = DashboardDrillDown(
            period, longRange, mutableStateOf(null), mutableStateOf(null), salesSheet, mutableStateOf(false), itemSheet, mutableStateOf(false),
            title, items, type, metricSheet, mutableStateOf(""), cashItems, cashSheet, label, chart, emptyList()
        )
        // TODAY opens the item sheet even with longRange set.
        drill("Hari Ini").onOpenLabaKotorClick()
        assertTrue(itemSheet.value)
        assertFalse(metricSheet.value)

        itemSheet.value = false
        period.value = DashboardPeriod.THIS_MONTH
        // THIS_MONTH opens the metric sheet instead, titled with the label and filled with the
        // chart.
        drill("Tren Bulan Ini").onOpenLabaKotorClick()
        assertFalse(itemSheet.value)
        assertTrue(metricSheet.value)
        assertEquals("Laba Kotor - Tren Bulan Ini", title.value)
        assertEquals(chart, items.value)
        assertEquals("labaKotor", type.value)

        period.value = DashboardPeriod.CUSTOM
        longRange.value = false
        // A short custom range opens the sales sheet. Once the range is long, the chart's label
        // and omzet pairs go to the cash sheet.
        drill("Custom").onOpenSalesCashFlowClick()
        assertTrue(salesSheet.value)
        assertFalse(cashSheet.value)
        longRange.value = true
        drill("Custom").onOpenSalesCashFlowClick()
        assertEquals(listOf("01/03" to 10.0, "02/03" to 20.0), cashItems.value)
        assertTrue(cashSheet.value)
    }

    @Test
    fun manualDistributionWritesEachVariantsStock() = runBlocking {
        db.insert("INSERT INTO barang (kode, nama, stok) VALUES ('K1', 'Kaos', 10)")
        db.insert("INSERT INTO barang_varian (barangKode, nilai1, stok) VALUES ('K1', 'S', 0)")
        db.insert("INSERT INTO barang_varian (barangKode, nilai1, stok) VALUES ('K1', 'M', 1)")
        // Barang holds 10 while its variants hold 0 and 1, so it is reported as a discrepancy of
        // 10 against 1.
        val item = repo.stockDiscrepancies().single()
        assertEquals(StockVarianDiscrepancy("K1", "Kaos", 10.0, 1.0), item)

        val varian = repo.varian("K1")
        val discrepancies = mutableStateOf(listOf(item))
        val manualDialog = mutableStateOf(true)
        val dialog = mutableStateOf(true)
        val selected = mutableStateOf<StockVarianDiscrepancy?>(item)
        // Comma and dot decimals are both accepted, giving 2.5 and 7.5, which sum to the barang's
        // 10.
        val values = mutableStateOf(mapOf(varian[0].id to "2,5", varian[1].id to "7.5"))
        // Saving writes each variant's stock, drops the item from the list, closes both dialogs
        // and clears the selection.
        saveManualDistribution(item, mutableStateOf(varian), values, discrepancies, manualDialog, dialog, selected)
        assertEquals(listOf(2.5, 7.5), repo.varian("K1").map { it.stok })
        assertTrue(discrepancies.value.isEmpty())
        assertFalse(manualDialog.value || dialog.value)
        assertEquals(null, selected.value)
        // Unparseable text counts as zero.
        assertEquals(0.0, manualQty("abc"))
    }

    @Test
    fun dashboardShowsTodaysCashFlowAndOpensItsSalesSheet() = runComposeUiTest {
        transaksiHariIni()
        // Set before composing; AppState is global, so it stays set for later tests.
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { DashboardSection(onNavigate = {}) } }
        // The card title is waited for, up to 20 seconds, before anything is clicked.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Uang Masuk Hari Ini").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Ringkasan Keuangan").performClick()
        onNodeWithText("Penjualan Kredit").assertExists()
        // Penjualan opens the sales sheet, listing today's J1 and J2 under the title Penjualan
        // Hari Ini.
        onNodeWithText("Penjualan").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("J2").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Penjualan Hari Ini").assertExists()
        onNodeWithText("J1").assertExists()
    }

    @Test
    fun customRangeClosesOnPilih() = runComposeUiTest {
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { DashboardSection(onNavigate = {}) } }
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Custom").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Custom").performClick()
        // The first two selectable nodes become the start and end days; the label check below
        // expects them to be the 1st and 2nd of this month.
        onAllNodes(isSelectable()).apply { get(0).performClick(); get(1).performClick() }
        onNodeWithText("Pilih").performClick()
        onNodeWithText("Pilih").assertDoesNotExist()
        onNodeWithText("${today.withDayOfMonth(1)} ~ ${today.withDayOfMonth(2)}").assertExists()
    }

    @Test
    fun todaysCardsShowTheChangeAgainstYesterdayAndOpenTheirDetail() = runComposeUiTest {
        // Yesterday has money in of 40,000 and gross and net of 10,000. Today has money in of
        // 80,000 and gross of 80,000 − 40,000 = 40,000, leaving net of 30,000 after the 10,000
        // cost. That gives +100%, +300% and +200%.
        jual("K1", today.minusDays(1), 40_000.0, 30_000.0)
        jual("H1", today, 50_000.0, 20_000.0)
        jual("H2", today, 30_000.0, 20_000.0)
        db.insert("INSERT INTO biaya_operasional (noTrx, tanggal, namaBiaya, jumlah) VALUES ('BO1', ?, 'Listrik', 10000)", "$today")
        AppState.isWideScreenState.value = true
        setContent { AppRoot(SessionManager.getInstance(), RepositorySwitcher()) { DashboardSection(onNavigate = {}) } }
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Uang Masuk Hari Ini").fetchSemanticsNodes().isNotEmpty() }
        // Matches one node carrying the title, the formatted amount and the change text together.
        fun card(title: String, value: Double, change: String) = onNode(hasText(title) and hasText(formatCurrency(value)) and hasText(change))
        card("Uang Masuk Hari Ini", 80_000.0, "▲ 100% dari kemarin").assertExists()
        card("Laba Kotor", 40_000.0, "▲ 300% dari kemarin").assertExists()
        card("Laba Bersih", 30_000.0, "▲ 200% dari kemarin").performClick()
        // The net-profit detail shows yesterday's label and date.
        onNodeWithText("Kemarin").assertExists()
        onNodeWithText("${today.minusDays(1)}").assertExists()
    }
}
