package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.InsertChart
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.sections.dashboard.DailyMetric
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.primary
import snr.keikopos.theme.violet

/**
 * The three DAO flows start from empty lists, so the first frames show zero totals until each
 * source emits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardSection(saleDao: SaleDao, productDao: ProductDao, saleItemDao: SaleItemDao) {
    val sales by saleDao.observeAllSales().collectAsState(initial = emptyList())
    val products by productDao.observeActiveProducts().collectAsState(initial = emptyList())
    val saleItems by saleItemDao.observeSaleItemsWithDailyCost().collectAsState(initial = emptyList())

    val state = rememberSheetState()
    var showMetricDetailSheet by remember { mutableStateOf(false) }
    var metricDetailTitle by remember { mutableStateOf("") }
    var metricDetailItems by remember { mutableStateOf<List<DailyMetric>>(emptyList()) }
    var metricDetailType by remember { mutableStateOf("") }

    // Rebuilt on every recomposition, so the figures always match the latest emission of all three
    // flows.
    val calculations = DashboardCalculations(sales, products, saleItems)

    // A day counts as active only when at least one of its three figures is above zero; a day
    // whose figures are all zero or negative counts as inactive.
    val todayRelated = calculations.todayStats.omzet > 0 || calculations.todayStats.labaKotor > 0 || calculations.todayStats.labaBersih > 0
    val yesterdayRelated = calculations.yesterdayStats.omzet > 0 || calculations.yesterdayStats.labaKotor > 0 || calculations.yesterdayStats.labaBersih > 0

    // All three comparisons receive the same whole-day activity flags, not flags derived from
    // their own metric.
    val omzetChange = calculateChange(todayRelated, calculations.todayStats.omzet, yesterdayRelated, calculations.yesterdayStats.omzet)
    val labaKotorChange = calculateChange(todayRelated, calculations.todayStats.labaKotor, yesterdayRelated, calculations.yesterdayStats.labaKotor)
    val labaBersihChange = calculateChange(todayRelated, calculations.todayStats.labaBersih, yesterdayRelated, calculations.yesterdayStats.labaBersih)

    val omzetCompare = MetricCompare(calculations.todayStats.omzet, omzetChange.first, omzetChange.second)
    val labaKotorCompare = MetricCompare(calculations.todayStats.labaKotor, labaKotorChange.first, labaKotorChange.second)
    val labaBersihCompare = MetricCompare(calculations.todayStats.labaBersih, labaBersihChange.first, labaBersihChange.second)

    // The type keys "omzet", "labaKotor" and "labaBersih" must match the branches in the detail
    // list below. Any other key shows 0.0 in the onSurface color.
    val summaryCards = listOf(
        DashboardSummaryCardData("Uang Masuk Hari Ini", calculations.todayStats.omzet, 0, Icons.Default.Payments, primary, formatCurrency(calculations.todayStats.omzet), omzetCompare, true, "omzet", "Uang Masuk Hari Ini"),
        DashboardSummaryCardData("Laba Kotor", calculations.todayStats.labaKotor, 0, Icons.AutoMirrored.Filled.TrendingUp, neonAqua, formatCurrency(calculations.todayStats.labaKotor), labaKotorCompare, true, "labaKotor", "Laba Kotor"),
        DashboardSummaryCardData("Laba Bersih", calculations.todayStats.labaBersih, 0, Icons.Default.AccountBalanceWallet, violet, formatCurrency(calculations.todayStats.labaBersih), labaBersihCompare, true, "labaBersih", "Laba Bersih")
    )

    val icons = listOf(Icons.Default.InsertChart, Icons.Default.Inventory2)
    // Title, items and type are set in the same click handler that opens the sheet, so the sheet's
    // next composition sees all of them together.
    summaryCards.forEachIndexed { index, it ->
        DashboardHeroCard(it, index, icons, onCardClick = { type, title ->
            val (finalState, lambda) = calculations.getDetailMetrics(type, showMetricDetailSheet)
            metricDetailTitle = title; metricDetailItems = finalState; metricDetailType = type; showMetricDetailSheet = true
        })
    }
}
