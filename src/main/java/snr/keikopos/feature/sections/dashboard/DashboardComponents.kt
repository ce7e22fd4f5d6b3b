package snr.keikopos.feature.sections.dashboard

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.draw.alpha
import androidx.compose.runtime.getValue
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.StockModel
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.primaryNormal
import snr.keikopos.theme.successSoft

/** Sheet template: title with a close button, a spinner while loading, a pager when there is more than one page, then [content]. */
@Composable
fun GenericDetailContent(
    title: String,
    isLoading: Boolean,
    onClose: () -> Unit,
    currentPage: Int = 1,
    totalPages: Int = 1,
    onPrevPage: () -> Unit = {},
    onNextPage: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            CustomIconButton(Icons.Default.Close, onClose, contentDescription = "Tutup")
        }
        if (totalPages > 1) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CustomIconButton(Icons.Default.ChevronLeft, onPrevPage, contentDescription = "Sebelumnya", enabled = currentPage > 1)
                Text("Hal $currentPage / $totalPages")
                CustomIconButton(Icons.Default.ChevronRight, onNextPage, contentDescription = "Berikutnya", enabled = currentPage < totalPages)
            }
        }
        if (isLoading) {
            Box(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingLg), Alignment.Center) { CircularProgressIndicator() }
        } else {
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), content = content)
        }
    }
}

@Composable
fun TodayTransactionsContent(
    title: String,
    salesList: List<JualHeadModel>,
    isLoading: Boolean,
    currentPage: Int = 1,
    totalPages: Int = 1,
    onPreviousPage: () -> Unit = {},
    onNextPage: () -> Unit = {},
    onDismiss: () -> Unit
) {
    GenericDetailContent(title, isLoading, onDismiss, currentPage, totalPages, onPreviousPage, onNextPage) {
        val page = salesList.drop((currentPage - 1) * 100).take(100)
        if (page.isEmpty()) Text("Belum ada transaksi", Modifier.padding(CommonUiDimens.spacingMd))
        page.forEach { DetailListItem(it.noTrx, it.namaCustomer ?: "Umum", formatCurrency(it.grandTotal), primaryNormal) }
    }
}

@Composable
fun DetailListItem(title: String, subTitle: String, amount: String, amountColor: Color) {
    Row(Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subTitle.isNotEmpty()) Text(subTitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(amount, color = amountColor, fontWeight = FontWeight.Bold)
    }
    HorizontalDivider()
}

@Composable
fun SortableHeader(
    title: String,
    modifier: Modifier,
    isSorted: Boolean,
    sortAscending: Boolean,
    onClick: () -> Unit,
    textAlign: TextAlign = TextAlign.Start
) {
    Row(modifier.clickable(onClick = onClick), if (textAlign == TextAlign.End) Arrangement.End else Arrangement.Start, Alignment.CenterVertically) {
        Text(title, fontWeight = FontWeight.Bold)
        if (isSorted) Icon(if (sortAscending) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward, null, Modifier.padding(start = 4.dp))
    }
}

@Composable
private fun AmountRow(label: String, value: Double, color: Color = MaterialTheme.colorScheme.onSurface, onClick: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = CommonUiDimens.spacingSm),
        Arrangement.SpaceBetween
    ) {
        Text(label)
        Text(formatCurrency(value), color = color, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun LabaDetailContent(data: DashboardModel?, title: String, penukaranPoint: Double, onClose: () -> Unit) {
    val d = data ?: DashboardModel()
    GenericDetailContent("Laba - $title", false, onClose) {
        AmountRow("Omzet", d.omzet)
        AmountRow("HPP", -d.hpp, errorSoft)
        AmountRow("Laba Kotor", d.labaKotor, successSoft)
        AmountRow("Biaya Operasional", -d.biaya, errorSoft)
        AmountRow("Penukaran Point", -penukaranPoint, errorSoft)
        HorizontalDivider()
        AmountRow("Laba Bersih", d.labaKotor - d.biaya - penukaranPoint, if (d.labaKotor - d.biaya - penukaranPoint >= 0) successSoft else errorSoft)
    }
}

@Composable
fun LabaBarangDetailContent(list: List<LabaBarangItem>, isLoading: Boolean, sourceName: String, onClose: () -> Unit) {
    GenericDetailContent("Laba per Barang - $sourceName", isLoading, onClose) {
        if (list.isEmpty()) Text("Belum ada penjualan", Modifier.padding(CommonUiDimens.spacingMd))
        list.forEach {
            DetailListItem(it.nama ?: it.kode, "${formatNumber(it.qty)} x · Omzet ${formatCurrency(it.omzet)} · HPP ${formatCurrency(it.hpp)}",
                formatCurrency(it.laba), if (it.laba >= 0) successSoft else errorSoft)
        }
    }
}

@Composable
fun StockDetailContent(list: List<StockModel>, isLoading: Boolean, currentPage: Int, totalPages: Int, onPageChange: (Int) -> Unit, onClose: () -> Unit) {
    GenericDetailContent("Daftar Stok", isLoading, onClose, currentPage, totalPages,
        { if (currentPage > 1) onPageChange(currentPage - 1) }, { if (currentPage < totalPages) onPageChange(currentPage + 1) }) {
        list.drop((currentPage - 1) * 100).take(100).forEach {
            DetailListItem(it.nama ?: it.kode, it.kode, "${formatNumber(it.stok ?: 0.0)} ${it.satuan.orEmpty()}", if ((it.stok ?: 0.0) <= 5.0) errorSoft else successSoft)
        }
    }
}

@Composable
private fun DashboardCard(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    CommonSurfaceCard(modifier.fillMaxWidth()) {
        Column(Modifier.padding(CommonUiDimens.spacingMd)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
fun DashboardCashFlowSection(
    periodData: DashboardModel,
    isWideScreen: Boolean,
    onOmzetClick: () -> Unit,
    onPiutangBayarClick: () -> Unit,
    onBiayaClick: () -> Unit,
    onBeliBayarClick: () -> Unit,
    onNonTunaiClick: () -> Unit,
    onJualKreditClick: () -> Unit
) {
    DashboardCard("Arus Kas") {
        AmountRow("Penjualan", periodData.omzet, successSoft, onOmzetClick)
        AmountRow("Penerimaan Piutang", periodData.penerimaanPiutang, successSoft, onPiutangBayarClick)
        AmountRow("Biaya Operasional", periodData.biaya, errorSoft, onBiayaClick)
        AmountRow("Pembelian & Bayar Hutang", periodData.beliCash + periodData.bayarHutang, errorSoft, onBeliBayarClick)
        AmountRow("Penjualan Non-Tunai", periodData.nonTunai, primaryNormal, onNonTunaiClick)
        AmountRow("Penjualan Kredit", periodData.jualKredit, primaryNormal, onJualKreditClick)
    }
}

@Composable
private fun SummaryChip(label: String, value: Double, color: Color, onClick: () -> Unit, modifier: Modifier) {
    Column(modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(CommonUiDimens.cornerSm)).clickable(onClick = onClick).padding(CommonUiDimens.spacingSm)) {
        Text(label, style = MaterialTheme.typography.labelMedium)
        Text(formatCurrency(value), color = color, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun DashboardChart(
    chartData: List<DailyMetric>,
    title: String,
    subtitle: String,
    onOmzetClick: () -> Unit,
    onLabaKotorClick: () -> Unit,
    onLabaBersihClick: () -> Unit
) {
    DashboardCard(title) {
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingSm), Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            SummaryChip("Omzet", chartData.sumOf { it.omzet }, primaryNormal, onOmzetClick, Modifier.weight(1f))
            SummaryChip("Laba Kotor", chartData.sumOf { it.labaKotor }, successSoft, onLabaKotorClick, Modifier.weight(1f))
            SummaryChip("Laba Bersih", chartData.sumOf { it.labaBersih }, errorSoft, onLabaBersihClick, Modifier.weight(1f))
        }
        val max = chartData.maxOfOrNull { maxOf(it.omzet, it.labaKotor) }?.takeIf { it > 0 } ?: 1.0
        Canvas(Modifier.fillMaxWidth().height(160.dp)) {
            val slot = size.width / chartData.size.coerceAtLeast(1)
            chartData.forEachIndexed { index, metric ->
                listOf(metric.omzet to primaryNormal, metric.labaKotor to successSoft).forEachIndexed { barIndex, (value, color) ->
                    val barHeight = (value.coerceAtLeast(0.0) / max).toFloat() * size.height
                    drawRect(color, Offset(index * slot + barIndex * slot * 0.4f + slot * 0.1f, size.height - barHeight), Size(slot * 0.4f, barHeight))
                }
            }
        }
        Row(Modifier.fillMaxWidth()) {
            chartData.forEach { Text(it.label, Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 1) }
        }
    }
}

@Composable
private fun KpiCard(label: String, value: String, modifier: Modifier, onClick: (() -> Unit)? = null) {
    CommonSurfaceCard(modifier, onClick = onClick) {
        Column(Modifier.padding(CommonUiDimens.spacingMd)) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
    }
}

@Composable
fun DashboardPerformanceRow(
    periodData: DashboardModel,
    totalPoints: Double,
    countStok: Int,
    countHutang: Int,
    countPiutang: Int,
    countPoint: Int,
    isWideScreen: Boolean,
    onStockClick: () -> Unit,
    onHutangClick: () -> Unit,
    onPointClick: () -> Unit,
    onPiutangClick: () -> Unit
) {
    val kpis = listOf(
        "Omzet Periode" to formatCurrency(periodData.omzet),
        "Laba Bersih Periode" to formatCurrency(periodData.labaBersih),
        "Total Point" to formatNumber(totalPoints)
    )
    val counts = listOf(
        Triple("Stok", countStok, onStockClick), Triple("Hutang", countHutang, onHutangClick),
        Triple("Point", countPoint, onPointClick), Triple("Piutang", countPiutang, onPiutangClick)
    )
    val perRow = if (isWideScreen) 4 else 2
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        (kpis.map { (label, value) -> Triple(label, value, null as (() -> Unit)?) } + counts.map { (label, count, onClick) -> Triple(label, formatNumber(count.toDouble()), onClick) })
            .chunked(perRow).forEach { row ->
                Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    row.forEach { (label, value, onClick) -> KpiCard(label, value, Modifier.weight(1f), onClick) }
                }
            }
    }
}

@Composable
fun DashboardLoadingSkeleton(isWideScreen: Boolean) {
    // The shimmer: the placeholders fade in and out while the figures load.
    val shimmer by rememberInfiniteTransition().animateFloat(0.4f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse))
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        repeat(if (isWideScreen) 3 else 5) {
            Box(Modifier.fillMaxWidth().height(72.dp).alpha(shimmer).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(CommonUiDimens.cornerMd)))
        }
    }
}

@Composable
fun DashboardTopProducts(topProducts: List<ChartItem>) {
    DashboardCard("Produk Terlaris") {
        if (topProducts.isEmpty()) Text("Belum ada penjualan")
        topProducts.forEach { DetailListItem(it.label, "", formatNumber(it.value), primaryNormal) }
    }
}

@Composable
fun DashboardRecentTransactions(recentTransactions: List<RecentTransactionItem>, isWideScreen: Boolean) {
    DashboardCard("Transaksi Terakhir") {
        if (recentTransactions.isEmpty()) Text("Belum ada transaksi")
        recentTransactions.forEach {
            DetailListItem(it.noTrx, if (isWideScreen) "${it.tanggal} · ${it.namaCustomer ?: "Umum"}" else it.namaCustomer ?: "Umum", formatCurrency(it.total), primaryNormal)
        }
    }
}

@Composable
fun DashboardLowStockList(items: List<StockAlertItem>) {
    DashboardCard("Stok Menipis") {
        val low = items.filter { (it.stok ?: 0.0) <= 5.0 }
        if (low.isEmpty()) Text("Stok aman")
        low.forEach { DetailListItem(it.nama ?: it.kode, it.kode, formatNumber(it.stok ?: 0.0), errorSoft) }
    }
}

@Composable
fun DashboardStockDiscrepancyAlert(items: List<StockVarianDiscrepancy>, onDiscrepancyClick: (StockVarianDiscrepancy) -> Unit) {
    if (items.isEmpty()) return
    DashboardCard("Stok Varian Tidak Sesuai") {
        items.forEach {
            Box(Modifier.clickable { onDiscrepancyClick(it) }) {
                DetailListItem(it.nama ?: it.kode, "Induk ${formatNumber(it.stokInduk)} · Varian ${formatNumber(it.stokVarian)}", formatNumber(it.stokInduk - it.stokVarian), errorSoft)
            }
        }
    }
}

@Composable
fun DashboardUnitDiscrepancyAlert(items: List<UnitDiscrepancyItem>) {
    if (items.isEmpty()) return
    DashboardCard("Unit Tidak Sesuai Stok") {
        items.forEach { DetailListItem(it.nama ?: it.kode, "Stok ${formatNumber(it.stok)} · Unit ${it.jumlahUnit}", formatNumber(it.stok - it.jumlahUnit), errorSoft) }
    }
}

@Composable
fun DashboardExpiringBatchAlert(items: List<ExpiringBatchItem>) {
    if (items.isEmpty()) return
    DashboardCard("Batch Segera Kedaluwarsa") {
        items.forEach { DetailListItem(it.nama ?: it.kode, "Batch ${it.noBatch} · ${it.expired}", formatNumber(it.qty), errorSoft) }
    }
}
