package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.feature.sections.dashboard.GenericDetailContent
import snr.keikopos.feature.sections.dashboard.TodayTransactionsContent
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.primaryNormal

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardSection() {
    // Held in remember rather than rememberSaveable, so the lists, loading flags and open sheets
    // reset after a configuration change.
    var piutangBayarList by remember { mutableStateOf<List<Any>>(emptyList()) }
    var nonTunaiList by remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    var jualKreditList by remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    var beliBayarList by remember { mutableStateOf<List<Any>>(emptyList()) }

    var isLoadingPiutangBayar by remember { mutableStateOf(false) }
    var isLoadingNonTunai by remember { mutableStateOf(false) }
    var isLoadingJualKredit by remember { mutableStateOf(false) }
    var isLoadingBeliBayar by remember { mutableStateOf(false) }

    var showPiutangBayarSheet by remember { mutableStateOf(false) }
    var showNonTunaiSheet by remember { mutableStateOf(false) }
    var showJualKreditSheet by remember { mutableStateOf(false) }
    var showBeliBayarSheet by remember { mutableStateOf(false) }


    // Each sheet is composed only while its flag is true. Both the sheet's dismiss request and the
    // content's close callback clear the same flag, so either one removes it.
    if (showPiutangBayarSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showPiutangBayarSheet = false }
        ) {
            GenericDetailContent(
                "Pelunasan Piutang",
                isLoadingPiutangBayar,
                { showPiutangBayarSheet = false }
            ) {
                if (piutangBayarList.isEmpty()) {
                    Text("Tidak ada pelunasan piutang hari ini", modifier = Modifier.padding(CommonUiDimens.spacingMd))
                } else {
                    // Rows are drawn only for HutangModel items; any other element type is skipped
                    // without a row.
                    piutangBayarList.forEach { hutang ->
                        if (hutang is HutangModel) {
                            DetailListItem(
                                header = hutang.noTrx,
                                subtitle = "Pelunasan Piutang: ${hutang.namaCustomer ?: "General"}",
                                value = formatCurrency(hutang.bayar),
                                color = primaryNormal
                            )
                        }
                    }
                }
            }
        }
    }

    if (showNonTunaiSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showNonTunaiSheet = false }
        ) {
            TodayTransactionsContent(
                "Penjualan Non-Tunai",
                nonTunaiList,
                isLoadingNonTunai
            ) { showNonTunaiSheet = false }
        }
    }

    if (showJualKreditSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showJualKreditSheet = false }
        ) {
            TodayTransactionsContent(
                "Penjualan Kredit (Piutang)",
                jualKreditList,
                isLoadingJualKredit
            ) { showJualKreditSheet = false }
        }
    }

    if (showBeliBayarSheet) {
        CommonResponsiveSheet(
            onDismissRequest = { showBeliBayarSheet = false }
        ) {
            GenericDetailContent(
                "Beli & Bayar Hutang",
                isLoadingBeliBayar,
                { showBeliBayarSheet = false }
            ) {
                // An empty list shows a message instead of an empty sheet. This check does not
                // wait for the loading flag.
                if (beliBayarList.isEmpty()) {
                    Text("Tidak ada transaksi pengeluaran hari ini", modifier = Modifier.padding(CommonUiDimens.spacingMd))
                } else {
                    // Only BeliHeadModel and HutangModel items produce rows. A non-empty list
                    // holding neither type shows no rows and no empty-list message.
                    beliBayarList.forEach { item ->
                        if (item is BeliHeadModel) {
                            DetailListItem(
                                header = item.noTrx ?: "Beli",
                                subtitle = "Pembelian Cash: ${item.namaSupplier ?: "Umum"}",
                                value = formatCurrency((item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)),
                                color = errorSoft
                            )
                        } else if (item is HutangModel) {
                            DetailListItem(
                                header = item.noTrx,
                                subtitle = "Pelunasan Hutang: ${item.namaSupplier ?: "Umum"}",
                                value = formatCurrency(item.bayar),
                                color = errorSoft
                            )
                        }
                    }
                }
            }
        }
    }


}
