/*
 * Provides the fixed cards and texts around the Excel template actions, and the preview where read
 * barang rows are picked before saving. The header, divider and footer pieces carry only layout
 * and wording. ImportPreviewContent takes an ImportSummary, such as the one bacaTemplate builds,
 * and keeps which row indices are ticked and whether saved kodes are overwritten. It passes the
 * ticked rows, in file order, together with an ImportOptions to onConfirm, the same pair of values
 * confirmImport takes.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.successSoft

/**
 * Shared by exportHeader and importHeader: a full-width card with a bold title over a smaller
 * muted line.
 */
@Composable
private fun HeaderCard(judul: String, teks: String) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(judul, fontWeight = FontWeight.SemiBold)
            Text(teks, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun exportHeader() = HeaderCard("Template Excel", "Unduh template (.xlsx), isi datanya, lalu impor di tab Import.")

@Composable
fun importHeader() = HeaderCard("Impor Data", "Ambil data master dari database lama atau dari template Excel yang sudah diisi.")

@Composable
fun importDivider() {
    // The two dividers take equal weight, so they split the width left beside the label evenly.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        HorizontalDivider(Modifier.weight(1f))
        Text("atau dari Excel", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        HorizontalDivider(Modifier.weight(1f))
    }
}

@Composable
fun importFooter() = Text(
    "Baris dengan kode yang sudah ada memperbarui data itu; baris tanpa kode ditolak.",
    fontSize = 11.sp,
    color = MaterialTheme.colorScheme.onSurfaceVariant
)

/** The read barang template: every row ticked at first; confirm hands on the ticked rows and the option. */
@Composable
fun ImportPreviewContent(
    summary: ImportSummary,
    onConfirm: (List<ImportRow>, ImportOptions) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on summary, so a newly read file starts with every row ticked again. For three rows
    // the set is {0, 1, 2}, and unticking the middle row leaves {0, 2}.
    var dipilih by remember(summary) { mutableStateOf(summary.rows.indices.toSet()) }
    // Not keyed on summary, so the overwrite choice carries over to another file while this
    // content stays composed.
    var timpa by remember { mutableStateOf(true) }
    Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
        Text("Preview Import Barang", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // These counts describe the whole file, not the ticked rows; the button shows the ticked
        // count.
        Text("${summary.baru} baru • ${summary.diupdate} diupdate • ${summary.ditolak} ditolak (kode kosong)", fontSize = 12.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(timpa, { timpa = it })
            Text("Timpa barang yang sudah ada", fontSize = 13.sp)
        }
        HorizontalDivider()
        // Caps the list's height so a long file scrolls inside the preview and the buttons stay
        // below it.
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            itemsIndexed(summary.rows) { i, row ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    Checkbox(i in dipilih, { dipilih = if (it) dipilih + i else dipilih - i })
                    Column(Modifier.weight(1f)) {
                        Text("${row.values["kode"]} — ${row.values["nama"]}", fontWeight = FontWeight.Medium)
                        // nilaiKolom stores harga as a Double; when the file has no harga column
                        // the key is absent and 0 is shown.
                        Text("Harga ${formatNumber(row.values["harga"] as? Double ?: 0.0)}", fontSize = 11.sp)
                    }
                    // baru was fixed when the file was read, by whether its kode was in the table
                    // at that time.
                    BadgeBox(if (row.baru) "BARU" else "UPDATE", if (row.baru) successSoft else neonAqua)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomOutlinedButton("Batal", onDismiss, Modifier.weight(1f))
            // Disabled with nothing ticked. filterIndexed keeps the rows in file order, so with
            // {0, 2} rows 0 and 2 go to onConfirm with the current overwrite choice.
            CustomButton(
                "Import (${dipilih.size})",
                { onConfirm(summary.rows.filterIndexed { i, _ -> i in dipilih }, ImportOptions(timpa)) },
                Modifier.weight(1f),
                enabled = dipilih.isNotEmpty()
            )
        }
    }
}
