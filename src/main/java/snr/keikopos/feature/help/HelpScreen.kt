/*
 * Shows the fixed guide text for each top-level menu, one card per menu, under a top bar whose
 * back action the caller supplies. Each pair in the list gives a bold heading and a short body.
 * The list is static, so changing the guide means editing those pairs.
 */
package snr.keikopos.feature.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens

/**
 * The cards appear in this list's order; the first of each pair is the heading and the second is
 * the body.
 */
private val panduan = listOf(
    "Transaksi" to "Penjualan, pembelian, retur, kas, stok dan jurnal umum. Tiap transaksi menggerakkan stok dan dijurnal lewat Proses Jurnal.",
    "Master" to "Barang, customer, supplier, lokasi, user, hak akses, CoA dan Connected Account (akun default tiap jenis transaksi).",
    "Laporan" to "Laporan penjualan, stok dan keuangan per periode.",
    "Tools" to "Pengaturan, database, export/import, sinkronisasi, test printer, Tutup Buku, Jurnal Penutup, Cek Jurnal dan Cross-Check."
)

/** Panduan & Bantuan: what each menu holds. */
@Composable
fun HelpScreen(onBack: () -> Unit) = Column(Modifier.fillMaxSize()) {
    CommonTopAppBar(title = "Panduan & Bantuan", onBack = onBack)
    LazyColumn(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        // Destructures each pair into the heading and the body, which are drawn one above the
        // other in a padded card.
        items(panduan) { (menu, isi) ->
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(CommonUiDimens.spacingMd)) {
                    Text(menu, fontWeight = FontWeight.Bold)
                    Text(isi, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
