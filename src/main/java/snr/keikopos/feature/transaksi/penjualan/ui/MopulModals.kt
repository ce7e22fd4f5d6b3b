/*
 * PPOB search and result sheets for the sale screen. FindMopulPriceModal collects type, category
 * and customer number through MopulSearchFields and hands them back as a bare MopulItem query
 * through onConfirm. Results are shown by the prepaid or postpaid list sheets, which both wrap
 * MopulListSheet around MopulList. A picked bill is shown in MopulPostpaidDetailModal, whose
 * buttons hand the item back for a status check or payment. The only state kept here is the search
 * fields and the list's text filter; items, loading flags and visibility all come from the caller.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.Mopul
import snr.keikopos.global.CommonFilterChip
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency

/** A PPOB product or bill: [harga] is the selling price (provider price plus the upsell margin). */
data class MopulItem(
    val kode: String = "",
    val nama: String = "",
    val harga: Double = 0.0,
    val tipe: String = Mopul.PRABAYAR,
    val kategori: String = "",
    val nomor: String = "",
    val hargaModal: Double = 0.0,
    val refId: String = "",
    val namaPelanggan: String = "",
    val periode: String = "",
    val tagihan: Double = 0.0,
    val admin: Double = 0.0,
    val status: String = "",
    val sn: String = ""
)

/** Categories offered per type; blank is every category. */
val mopulKategori = mapOf(
    Mopul.PRABAYAR to listOf("", "pulsa", "data", "pln", "etoll", "game", "voucher", "emeterai"),
    Mopul.PASCABAYAR to listOf("", "pln", "bpjs", "pdam", "pgn")
)

/** Type, category and customer number of a PPOB search. */
@Composable
fun MopulSearchFields(
    tipe: String,
    onTipeChange: (String) -> Unit,
    kategori: String,
    onKategoriChange: (String) -> Unit,
    nomor: String,
    onNomorChange: (String) -> Unit
) {
    /**
     * Tapping a chip only reports the new type upward, so the selected chip follows whatever tipe
     * the caller passes back.
     */
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        CommonFilterChip("Prabayar", tipe == Mopul.PRABAYAR) { onTipeChange(Mopul.PRABAYAR) }
        CommonFilterChip("Pascabayar", tipe == Mopul.PASCABAYAR) { onTipeChange(Mopul.PASCABAYAR) }
    }
    /**
     * getValue throws if tipe is neither PRABAYAR nor PASCABAYAR, because those are the only keys
     * of mopulKategori. The chips above only ever set one of these two keys.
     */
    CustomExposedDropdown("Kategori", kategori, mopulKategori.getValue(tipe), onKategoriChange, Modifier.fillMaxWidth())
    /**
     * Every non-digit is stripped before the value is passed on, so typing "0812-34 5" reports
     * "0812345".
     */
    CustomInput(nomor, { v -> onNomorChange(v.filter { it.isDigit() }) }, Modifier.fillMaxWidth(), label = "Nomor Pelanggan")
}

@Composable
fun FindMopulPriceModal(isVisible: Boolean, onDismiss: () -> Unit, onConfirm: (MopulItem) -> Unit) {
    // These fields are kept outside the sheet's content. While this composable stays in
    // composition, they survive the sheet being hidden and shown again.
    var tipe by remember { mutableStateOf(Mopul.PRABAYAR) }
    var kategori by remember { mutableStateOf("") }
    var nomor by remember { mutableStateOf("") }
    CommonResponsiveSheet(onDismiss, isVisible) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Text("Cari Harga PPOB", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Changing the type also clears the category, because the old one may not be in the
            // new type's list. For example, "pulsa" is offered only for prepaid.
            MopulSearchFields(tipe, { tipe = it; kategori = "" }, kategori, { kategori = it }, nomor, { nomor = it })
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomButton("Batal", onDismiss, Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
                // Cari stays disabled until a number is entered. The query item carries only type,
                // category and number; every price field keeps its 0.0 default.
                CustomButton("Cari", { onConfirm(MopulItem(tipe = tipe, kategori = kategori, nomor = nomor)) }, Modifier.weight(1f), enabled = nomor.isNotBlank())
            }
        }
    }
}

/** Products with a search by name or code; a row click picks it. */
@Composable
fun MopulList(items: List<MopulItem>, onItemSelected: (MopulItem) -> Unit, isLoading: Boolean, modifier: Modifier = Modifier) {
    // The filter text is local to the list and is not cleared when a new items list arrives.
    var cari by remember { mutableStateOf("") }
    CustomInput(cari, { cari = it }, Modifier.fillMaxWidth(), label = "Cari produk")
    // While loading, only the search field and a spinner are drawn. The early return skips the
    // filter and the list entirely.
    if (isLoading) {
        Box(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd), Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // A blank filter keeps every item; otherwise an item matches on a case-insensitive substring
    // of its name or code. For example, "tsel" matches the name "Pulsa Tsel 10k".
    val shown = items.filter { cari.isBlank() || it.nama.contains(cari, true) || it.kode.contains(cari, true) }
    // The empty message is followed by an empty LazyColumn, which takes no rows.
    if (shown.isEmpty()) Text("Tidak ada produk", color = MaterialTheme.colorScheme.onSurfaceVariant)
    // The list is capped at 420 dp high so a long product list scrolls inside the sheet instead of
    // stretching it.
    LazyColumn(modifier.heightIn(max = 420.dp)) {
        items(shown) { item ->
            Row(
                Modifier.fillMaxWidth().clickable { onItemSelected(item) }.padding(vertical = CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(item.nama, fontWeight = FontWeight.SemiBold)
                    Text("${item.kode} · ${item.kategori}", style = MaterialTheme.typography.bodySmall)
                }
                // A price of 0 or less, such as the MopulItem default, shows no price text at all.
                if (item.harga > 0) Text("Rp ${formatCurrency(item.harga)}", fontWeight = FontWeight.Bold)
            }
            HorizontalDivider()
        }
    }
}

@Composable
private fun MopulListSheet(judul: String, isVisible: Boolean, items: List<MopulItem>, onItemSelected: (MopulItem) -> Unit, onDismiss: () -> Unit, isLoading: Boolean, tutup: Boolean) {
    CommonResponsiveSheet(onDismiss, isVisible) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // The title appends the customer number of the first item; with an empty list it is
            // just the heading.
            Text("$judul ${items.firstOrNull()?.nomor.orEmpty()}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            MopulList(items, onItemSelected, isLoading)
            // Only sheets built with tutup get a close button. The prepaid sheet relies on
            // dismissing through onDismiss instead.
            if (tutup) CustomButton("Tutup", onDismiss, Modifier.fillMaxWidth(), variant = CustomButtonVariant.Neutral)
        }
    }
}

/**
 * Prepaid results sheet, with no close button; onBackdropClick is its only dismiss path.
 */
@Composable
fun MopulPrepaidListModal(isVisible: Boolean, items: List<MopulItem>, onItemSelected: (MopulItem) -> Unit, onBackdropClick: () -> Unit, isLoading: Boolean) =
    MopulListSheet("Produk Prabayar", isVisible, items, onItemSelected, onBackdropClick, isLoading, tutup = false)

/**
 * Postpaid bill sheet, which adds a Tutup button wired to the same onCloseClicked as the sheet's
 * dismiss.
 */
@Composable
fun MopulPostpaidListModal(isVisible: Boolean, items: List<MopulItem>, onItemSelected: (MopulItem) -> Unit, onCloseClicked: () -> Unit, isLoading: Boolean) =
    MopulListSheet("Tagihan Pascabayar", isVisible, items, onItemSelected, onCloseClicked, isLoading, tutup = true)

@Composable
fun MopulPostpaidDetailModal(
    isVisible: Boolean,
    item: MopulItem?,
    onCheckStatusClicked: (MopulItem) -> Unit,
    onPayClicked: (MopulItem) -> Unit,
    onCloseClicked: () -> Unit,
    isLoading: Boolean
) {
    // The sheet opens only when it is asked to be visible and there is a bill to show.
    CommonResponsiveSheet(onCloseClicked, isVisible && item != null) {
        // This gives the content a non-null bill; with a null item the content draws nothing.
        val m = item ?: return@CommonResponsiveSheet
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXXs)) {
            Text("Detail Tagihan", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Rows with a blank value are dropped. Tagihan, Admin and Total are formatted as "Rp
            // …", so they are never blank and always shown, even at zero.
            listOf(
                "Produk" to m.nama, "No. Pelanggan" to m.nomor, "Nama" to m.namaPelanggan, "Periode" to m.periode,
                "Tagihan" to "Rp ${formatCurrency(m.tagihan)}", "Admin" to "Rp ${formatCurrency(m.admin)}",
                "Total" to "Rp ${formatCurrency(m.harga)}", "Status" to m.status, "SN" to m.sn, "Ref ID" to m.refId
            ).filter { (_, v) -> v.isNotBlank() }.forEach { (k, v) ->
                Row(Modifier.fillMaxWidth()) {
                    Text(k, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(v, fontWeight = FontWeight.SemiBold)
                }
            }
            // The spinner sits under the details while loading, and the buttons below are disabled
            // during that time.
            if (isLoading) Box(Modifier.fillMaxWidth(), Alignment.Center) { CircularProgressIndicator() }
            Row(Modifier.padding(top = CommonUiDimens.spacingSm), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomButton("Tutup", onCloseClicked, Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
                // A status check needs a refId on the bill and no request in progress.
                CustomButton("Cek Status", { onCheckStatusClicked(m) }, Modifier.weight(1f), enabled = !isLoading && m.refId.isNotBlank(), variant = CustomButtonVariant.Neutral)
                // Payment is offered only when status is exactly "INQUIRY" (case-sensitive); any
                // other status, including blank, keeps Bayar disabled.
                CustomButton("Bayar", { onPayClicked(m) }, Modifier.weight(1f), enabled = !isLoading && m.status == "INQUIRY")
            }
        }
    }
}
