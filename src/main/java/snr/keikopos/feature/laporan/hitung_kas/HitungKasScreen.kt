/*
 * Lets a cashier count the drawer by denomination and compare the count with the cash the records
 * expect. kasSistem derives the expected figure for one user and date from completed sales and kas
 * entries. simpanHitungKas totals a count, stores it with the expected figure and the difference,
 * and returns that difference. The screen keeps the counts in a state map, recomputes the total on
 * every recomposition, and reloads the expected figure after each save.
 */
package snr.keikopos.feature.laporan.hitung_kas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.tools.showToast
import snr.keikopos.global.AppSnackbarHost
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import java.time.LocalDate

/**
 * Each entry gets one input row, shown in this order; the values are the multipliers for the piece
 * counts.
 */
val PECAHAN = listOf(100_000, 50_000, 20_000, 10_000, 5_000, 2_000, 1_000, 500, 200, 100)

/** Cash the day should have left in this cashier's drawer: cash sales less change, plus Kas Masuk, less Kas Keluar. */
fun kasSistem(userName: String, tanggal: String): Double {
    val db = DatabaseHelper.database
    // The cash taken on a sale is tunai less kembali, counted only for non-deleted SELESAI sales
    // by this user on that date. COALESCE makes a day without sales give 0.
    val jual = db.query(
        "SELECT COALESCE(SUM(tunai - kembali), 0) FROM jual_head WHERE deleted = 0 AND status = 'SELESAI' AND userName = ? AND substr(tanggal, 1, 10) = ?",
        userName, tanggal
    ) { it.getDouble(1) }.first()
    // MASUK entries add their jumlah, and any other jenis subtracts it. For example, MASUK 200000
    // and KELUAR 50000 give 150000.
    val kas = db.query(
        "SELECT COALESCE(SUM(CASE jenis WHEN 'MASUK' THEN jumlah ELSE -jumlah END), 0) FROM kas WHERE substr(tanggal, 1, 10) = ?", tanggal
    ) { it.getDouble(1) }.first()
    return jual + kas
}

/** Keeps one count: the pieces per denomination, the total, the system's cash and the difference. */
fun simpanHitungKas(userName: String, tanggal: String, jumlah: Map<Int, Int>): Double {
    // For example, {50000: 2, 1000: 3} gives a total of 103000.
    val total = jumlah.entries.sumOf { (pecahan, lembar) -> pecahan.toDouble() * lembar }
    val sistem = kasSistem(userName, tanggal)
    // Each save inserts a new row. rincian lists only the denominations actually counted, joined
    // by ", ", as in "50000x2, 1000x3". selisih is the count minus the expected figure, so a
    // shortfall is negative.
    DatabaseHelper.database.update(
        "INSERT INTO hitung_kas (tanggal, userName, rincian, total, sistem, selisih) VALUES (?, ?, ?, ?, ?, ?)",
        tanggal, userName, jumlah.filterValues { it > 0 }.entries.joinToString { "${it.key}x${it.value}" }, total, sistem, total - sistem
    )
    return total - sistem
}

@Composable
fun HitungKasScreen(onBack: () -> Unit) {
    // With no user in the session the name is empty, and the sales sum then matches only rows with
    // an empty userName.
    val userName = SessionManager.getInstance().userName ?: ""
    // Fixed when the screen first composes, so a count left open past midnight keeps the first
    // day.
    val tanggal = remember { LocalDate.now().toString() }
    val jumlah = remember { mutableStateMapOf<Int, Int>() }
    var sistem by remember { mutableStateOf(kasSistem(userName, tanggal)) }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val scope = rememberCoroutineScope()
    // Not remembered: it is derived from the state map on each recomposition, so it follows every
    // edit.
    val total = jumlah.entries.sumOf { (p, n) -> p.toDouble() * n }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Hitung Kas", subtitle = "$userName · $tanggal", onBack = onBack)
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
            ) {
                PECAHAN.forEach { pecahan ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                        Text(formatNumber(pecahan.toDouble()), Modifier.weight(1f))
                        // Non-digits are stripped, and clearing the field stores 0, which then
                        // shows as "0". A denomination that was never edited shows blank.
                        CustomInput(
                            jumlah[pecahan]?.toString() ?: "", { v -> jumlah[pecahan] = v.filter(Char::isDigit).toIntOrNull() ?: 0 },
                            Modifier.weight(1f).testTag("pecahan$pecahan"), label = "Lembar"
                        )
                        // The line value is the denomination times its pieces, or 0 when nothing
                        // has been entered.
                        Text(formatNumber(pecahan.toDouble() * (jumlah[pecahan] ?: 0)), Modifier.weight(1f))
                    }
                }
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(CommonUiDimens.spacingMd)) {
                        Text("Total hitung: ${formatNumber(total)}", fontWeight = FontWeight.Bold)
                        Text("Kas sistem: ${formatNumber(sistem)}")
                        // A negative selisih, meaning less was counted than expected, is shown in
                        // the error colour.
                        Text(
                            "Selisih: ${formatNumber(total - sistem)}",
                            color = if (total - sistem < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                CustomButton("Simpan", {
                    val selisih = simpanHitungKas(userName, tanggal, jumlah)
                    // Reloads the expected figure after saving. The counts stay in place, so
                    // pressing Simpan again stores another row.
                    sistem = kasSistem(userName, tanggal)
                    showToast(scope, toastLevel, snackbarHostState, "Hitung kas disimpan, selisih ${formatNumber(selisih)}", ToastLevel.Success)
                }, Modifier.fillMaxWidth())
            }
        }
        AppSnackbarHost(snackbarHostState, toastLevel.value)
    }
}
