/*
 * Holds the item master: its list and form, a save that keeps the item's stock in step with its
 * per-location stock rows, and child lists for an item's units, variants and price levels. Units
 * and variants replace the item list through local state on the same screen. Price levels open as
 * a pushed screen that carries the item's selling price.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.Stok
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.repository.PenjualanRepository

/**
 * Saves an item without its stock, then moves the stock at the device's location by the
 * difference, so `barang.stok` stays the sum of its `stok` rows. A row without "stok" keeps it.
 */
fun simpanBarang(id: Any?, values: Map<String, Any?>) = DatabaseHelper.database.transaction {
    val kode = values["kode"].toString()
    DatabaseHelper.database.masterDao("barang").save(id, values - "stok")
    // A stok that is not a Double ends the save here, after the item is written. The form turns
    // every Number field into a Double. Otherwise the entered stock less the quantity Stok.qty
    // reports gives the move, so entering 12 over 10 moves 2.
    val selisih = (values["stok"] as? Double ?: return@transaction) - Stok.qty(kode)
    // The stock moves at the location found for the session's device; when none is found, the
    // empty text is used as the location.
    val lokasi = PenjualanRepository().lokasiPerangkat(SessionManager.getInstance().lokasi).orEmpty()
    // A zero difference writes no stock row.
    if (selisih != 0.0) Stok.move(kode, lokasi, selisih)
}

/** Items; each row opens its units and variants here, and its price levels in the multi-price editor. */
@Composable
fun BarangScreen(onBack: () -> Unit) {
    val navigator = LocalNavigator.currentOrThrow
    // Which child list is open, as its label ("Satuan" or "Varian") paired with the item code;
    // null shows the item list.
    var detail by remember { mutableStateOf<Pair<String, String>?>(null) }
    val table = remember {
        MasterTable(
            "barang", listOf(
                MasterField("kode", "Kode", required = true),
                MasterField("nama", "Nama", required = true),
                MasterField("jenis", "Jenis", type = FieldType.Choice, optionsSql = "SELECT kode FROM jenis ORDER BY kode"),
                MasterField("satuan", "Satuan"),
                MasterField("hargaBeli", "Harga Beli", type = FieldType.Number),
                MasterField("harga", "Harga Jual", type = FieldType.Number),
                MasterField("stok", "Stok", type = FieldType.Number)
            ),
            save = ::simpanBarang
        )
    }
    // With nothing chosen the empty label falls to the else branch, the item list.
    val (what, kode) = detail ?: ("" to "")
    when (what) {
        "Satuan" -> MasterTableScreen("Unit $kode", remember(kode) {
            // Unit rows are read and saved with barangKode set to the item code; remember(kode)
            // rebuilds the table when another item is opened.
            MasterTable("barang_unit", listOf(
                MasterField("barcode", "Barcode", required = true),
                MasterField("status", "Status", type = FieldType.Choice, options = listOf("TERSEDIA", "WIP"))
            ), "barangKode", kode)
        }, { detail = null })
        "Varian" -> MasterTableScreen("Varian $kode", remember(kode) {
            MasterTable("barang_varian", listOf(
                MasterField("nilai1", "Nilai 1", required = true),
                MasterField("nilai2", "Nilai 2"),
                MasterField("barcode", "Barcode")
            ), "barangKode", kode)
        }, { detail = null })
        else -> MasterTableScreen("Barang", table, onBack, rowActions = { row ->
            val rowKode = row["kode"].toString()
            CustomOutlinedButton("Unit", { detail = "Satuan" to rowKode })
            CustomOutlinedButton("Varian", { detail = "Varian" to rowKode })
            CustomOutlinedButton("Harga", {
                // A harga that is missing or not a number is passed as 0.
                navigator.push(BarangMultiPriceFullScreenBinding(rowKode, (row["harga"] as? Number)?.toDouble() ?: 0.0))
            })
        })
    }
}

/** Price levels of one item beside its base selling price. */
@Composable
fun BarangMultiPriceScreen(barangKode: String, hargaJualDasar: Double, onBack: () -> Unit) = MasterTableScreen(
    "Harga $barangKode (dasar ${formatCurrency(hargaJualDasar)})",
    remember(barangKode) {
        // Price levels are kept per item through barangKode; the base price appears only in the
        // title and is not saved here.
        MasterTable("barang_harga", listOf(
            MasterField("nama", "Nama Harga", required = true),
            MasterField("minQty", "Min. Qty", type = FieldType.Number),
            MasterField("harga", "Harga", required = true, type = FieldType.Number)
        ), "barangKode", barangKode)
    },
    onBack
)
