/*
 * Sets, for each transaction type in Pembukuan.tipeAkun, which account code is its default, using
 * the generic master table screen over the connected_account table.
 */
package snr.keikopos.feature.akuntansi.connected_account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.db.Pembukuan
import snr.keikopos.feature.master.FieldType
import snr.keikopos.feature.master.MasterField
import snr.keikopos.feature.master.MasterTable
import snr.keikopos.feature.master.MasterTableScreen

/** The default account of each transaction type. */
@Composable
fun ConnectedAccountScreen(onBack: () -> Unit) = MasterTableScreen(
    "Connected Account",
    remember {
        // Built inside remember, so the same table definition survives recomposition. The account
        // choices come from every akun code, headers included.
        MasterTable(
            "connected_account", listOf(
                MasterField("tipeTransaksi", "Tipe Transaksi", required = true, type = FieldType.Choice, options = Pembukuan.tipeAkun),
                MasterField("kodeAkun", "Akun", required = true, type = FieldType.Choice, optionsSql = "SELECT kode FROM akun ORDER BY kode")
            )
        )
    },
    onBack,
    actions = ComposableSingletonsConnectedAccountScreen.topBarActions
)
