/*
 * Draws one product card for a restaurant order grid: an optional picture, the price, the name, a
 * status line with the item's jenis, a quantity badge and a coloured strip along the bottom.
 * Picture bytes come from a shared state map keyed by product kode. The cart quantity and kitchen
 * flag decide both the status text and the badge. Phone landscape mode shrinks the padding, the
 * spacing and the picture slot.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatCurrency
import org.jetbrains.compose.resources.decodeToImageBitmap
import snr.keikopos.models.v_BarangModel
import snr.keikopos.theme.successSoft

/**
 * The shown price and name come from harga and nama, not from barang, which supplies only kode and
 * jenis.
 */
@Composable
fun RestoOrderItemContent(
    barang: v_BarangModel, harga: Double, nama: String, stripColor: Color,
    cartQty: Int, sentToKitchen: Boolean, gambarMapState: MutableState<Map<String, ByteArray>>,
    isPhoneLandscape: Boolean
) {
    // Children drawn later sit on top, so the badge and the final strip are layered over the
    // column's edges.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            Modifier
                .padding(if (isPhoneLandscape) 6.dp else 10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Looks up this product's image bytes by kode; if there is no entry, blob is null and
            // the slot stays empty.
            val blob = gambarMapState.value[barang.kode]
            // Gambar hanya di-decode ulang saat kode barang berubah
            val imgBitmap = remember(barang.kode) {
                // Any decoding exception gives null, so a corrupt blob shows an empty slot instead
                // of failing the composition.
                try { if (blob != null) blob.decodeToImageBitmap() else null } catch (e: Exception) { null }
            }
            // This value is 48 dp in phone landscape and 72 dp otherwise, and it sets both the
            // slot height and the image size.
            val imageSlotSize = if (isPhoneLandscape) 48.dp else 72.dp
            // The slot keeps its fixed height even without a bitmap, so cards with and without
            // pictures line up.
            Box(
                modifier = Modifier.fillMaxWidth().height(imageSlotSize),
                contentAlignment = Alignment.Center
            ) {
                if (imgBitmap != null) {
                    Image(
                        bitmap = imgBitmap,
                        contentDescription = nama,
                        modifier = Modifier.size(imageSlotSize).clip(MaterialTheme.shapes.medium),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Spacer(Modifier.height(if (isPhoneLandscape) 3.dp else 6.dp))
            Text(
                text = "Rp ${formatCurrency(harga)}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.primary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.height(2.dp))
            // Setting both minLines and maxLines to 2 gives every name the same height, and longer
            // names end in an ellipsis.
            Text(
                text = nama,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(if (isPhoneLandscape) 3.dp else 6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Kitchen status takes priority over quantity: a sent item with quantity 3 reads
                // "Sudah dikirim", an unsent item with 3 reads "Qty 3", and an unsent item with 0
                // reads "Siap dipesan".
                Text(
                    text = when { sentToKitchen -> "Sudah dikirim"; cartQty > 0 -> "Qty $cartQty"; else -> "Siap dipesan" },
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = if (sentToKitchen) FontWeight.Bold else FontWeight.Normal,
                    color = if (sentToKitchen) successSoft else MaterialTheme.colorScheme.onSurfaceVariant
                )
                // A null or blank jenis counts as absent, and no label is drawn.
                if ((barang.jenis ?: "").isNotBlank()) {
                    Text(
                        text = barang.jenis ?: "",
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }

        // The badge appears only for a positive quantity, so a sent item with quantity 0 shows the
        // status label without a badge.
        if (cartQty > 0) {
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)) {
                // A sent item with quantity 2 shows "✓2" in successSoft; otherwise it shows "x2"
                // in the primary colour.
                BadgeBox(
                    text       = if (sentToKitchen) "✓$cartQty" else "x$cartQty",
                    color = if (sentToKitchen) successSoft else MaterialTheme.colorScheme.primary,
                    fontSize   = MaterialTheme.typography.labelSmall.fontSize,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Strip warna di bagian bawah
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
            .height(4.dp).background(stripColor))
    }
}
