/*
 * Compares, for three account types, a total computed directly from the operational tables with
 * the journal balance of the account set for that type, and lists each result as a card.
 * CrossCheck.rows builds one CrossCheckRow per source by running the source's SQL and asking
 * Pembukuan for the account code and its balance. The screen keeps that list in Compose state and
 * rebuilds it only on first composition and when the refresh button is pressed, so every read runs
 * on the UI thread.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Pembukuan
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

/** One compared account: the total of the data it comes from and its journal balance. */
data class CrossCheckRow(val nama: String, val kodeAkun: String?, val nilaiData: Double, val saldoJurnal: Double) {
    /**
     * Positive when the data total is above the journal balance: 1,200,000 of data against
     * 1,000,000 journaled gives 200,000.
     */
    val selisih get() = nilaiData - saldoJurnal
}

/** Cross-Check: the sub-ledger totals beside the journal balance of their Connected Account. */
object CrossCheck {
    /**
     * Each entry holds a Connected Account type, an aggregate query and a factor applied to the
     * journal balance. Each query returns exactly one row, because it has no GROUP BY and COALESCE
     * turns an empty SUM into 0. The factor -1.0 flips the sign of the Hutang Usaha balance, while
     * the other two keep it as it is. The stock query prices each stok line by one matching barang
     * hargaBeli, or by 0 when no barang matches.
     */
    private val sumber = listOf(
        Triple("Piutang Usaha", "SELECT COALESCE(SUM(saldo), 0) FROM customer", 1.0),
        Triple("Hutang Usaha", "SELECT COALESCE(SUM(saldo), 0) FROM supplier", -1.0),
        Triple(
            "Persediaan",
            "SELECT COALESCE(SUM(s.qty * COALESCE((SELECT hargaBeli FROM barang WHERE kode = s.kodeBarang LIMIT 1), 0)), 0) FROM stok s",
            1.0
        )
    )

    fun rows(): List<CrossCheckRow> = sumber.map { (tipe, sql, sisi) ->
        val kode = runCatching { Pembukuan.akun(tipe) }.getOrNull()
        // first() relies on each query yielding one row. With no account, the journal side is 0.0
        // and the screen shows a warning instead of the figures.
        CrossCheckRow(tipe, kode, DatabaseHelper.database.query(sql) { it.getDouble(1) }.first(), kode?.let { sisi * Pembukuan.saldo(it) } ?: 0.0)
    }
}

@Composable
fun CrossCheckScreen(onBack: () -> Unit) {
    var rows by remember { mutableStateOf(CrossCheck.rows()) }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(title = "Cross-Check", subtitle = "Cek kesesuaian laporan keuangan dengan data system", onBack = onBack, actions = {
            CustomIconButton(Icons.Default.Refresh, { rows = CrossCheck.rows() }, contentDescription = "Muat ulang")
            CrossCheckHelpButton()
        })
        LazyColumn(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            items(rows) { row ->
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(CommonUiDimens.spacingMd)) {
                        Text("${row.nama}  ${row.kodeAkun ?: ""}", fontWeight = FontWeight.Bold)
                        if (row.kodeAkun == null) {
                            Text("Akun default '${row.nama}' belum diatur di Connected Account", color = errorSoft)
                        } else {
                            Text("Data: ${formatCurrency(row.nilaiData)} · Jurnal: ${formatCurrency(row.saldoJurnal)}", style = MaterialTheme.typography.bodySmall)
                            // Differences below half a cent count as equal, so rounding in Double
                            // sums does not show a mismatch: 0.004 passes, 0.01 does not.
                            val sesuai = Math.abs(row.selisih) < 0.005
                            Text(
                                if (sesuai) "Sesuai" else "Selisih ${formatCurrency(row.selisih)}",
                                color = if (sesuai) successSoft else errorSoft,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
