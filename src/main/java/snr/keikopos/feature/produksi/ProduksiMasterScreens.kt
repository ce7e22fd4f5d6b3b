/*
 * Defines two master-table screens for production. The BOM screen takes its title from the
 * company's business type and keeps product, material and quantity rows. The Rekanan screen uses
 * the shared KODE, nama(), ALAMAT and TELEPON fields. Each screen builds its MasterTable once with
 * remember and passes it, with the back callback, to MasterTableScreen. BOMFullScreenBinding wraps
 * BOMScreen, and the lambda's argument becomes onBack.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.ALAMAT
import snr.keikopos.feature.master.FieldType
import snr.keikopos.feature.master.KODE
import snr.keikopos.feature.master.MasterField
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.MasterTable
import snr.keikopos.feature.master.MasterTableScreen
import snr.keikopos.feature.master.TELEPON
import snr.keikopos.feature.master.nama

/**
 * Both choice fields read every barang code with this query, so product and material are picked
 * from one list sorted by code.
 */
private const val BARANG_SQL = "SELECT kode FROM barang ORDER BY kode"

/** Materials of a product: one row per material and its quantity, titled by the business type. */
@Composable
fun BOMScreen(onBack: () -> Unit) {
    // With no current company, get receives null and the title falls back to BOM.
    val labels = ProductionLabels.get(LocalSessionManager.current.currentPerusahaan?.tipeUsaha)
    MasterTableScreen(
        labels.bom,
        remember {
            // remember keeps one MasterTable while the screen stays in composition, so a
            // recomposition does not rebuild the field list.
            MasterTable(
                "bom", listOf(
                    MasterField("produkKode", "Produk", required = true, type = FieldType.Choice, optionsSql = BARANG_SQL),
                    MasterField("bahanKode", "Bahan", required = true, type = FieldType.Choice, optionsSql = BARANG_SQL),
                    MasterField("qty", "Qty", required = true, type = FieldType.Number)
                )
            )
        },
        onBack
    )
}

class BOMFullScreenBinding : MasterFullScreenBinding({ BOMScreen(it) })

@Composable
fun RekananScreen(onBack: () -> Unit) = MasterTableScreen(
    "Rekanan",
    remember {
MasterTable("rekanan", listOf(KODE, nama(), ALAMAT, TELEPON))
    },
    onBack
)
