/*
 * Renders one restaurant cart entry as a tinted surface with three stacked rows: name and line
 * total, optional kitchen and note badges, then a quantity stepper, unit price and delete button.
 * The public cartItemContent extension builds the surface, constructs the private CartItemContent
 * class and calls its invoke operator straight away to emit the rows. Every change leaves through
 * the two callbacks, keyed by the item's id; nothing here remembers state, so the shown quantity
 * changes only when the caller passes a new CartItem. The compact flag shrinks padding, spacing
 * and most control sizes.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.successSoft

/**
 * Holds the inputs as fields so invoke can read them. A fresh instance is built each time the
 * wrapper's Surface content runs, so nothing carries over between recompositions.
 */
private class CartItemContent(
    private val compact: Boolean,
    private val item: CartItem,
    private val onRemoveItem: (String) -> Unit,
    private val onUpdateQty: (String, Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(if (compact) 5.dp else 8.dp)) {
            // Row 1: nama + harga total
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name only the width the total leaves over, so a long name
                // is cut to one ellipsized line and the price is never pushed out of the row.
                Text(
                    text = item.namaBarang,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The line total is unit price times quantity: harga 15000 with qty 3 passes 45000
                // to formatCurrency, shown after the "Rp " prefix.
                Text(
                    text = "Rp ${formatCurrency(item.harga * item.qty)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Row 2: badge status + catatan (hanya saat tersedia)
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The kitchen badge appears only when the flag equals exactly 1; any other value
                // hides it.
                if (item.sentToKitchen == 1) {
                    BadgeBox(
                        text = "✓ Dapur",
                        color = successSoft,
                        fontSize = MaterialTheme.typography.labelSmall.fontSize,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // isNotBlank hides empty and whitespace-only notes, so this row can be empty when
                // neither badge applies.
                if (item.catatan.isNotBlank()) {
                    BadgeBox(
                        text = item.catatan,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = MaterialTheme.typography.labelSmall.fontSize,
                    )
                }
            }
            // The gap is 1dp in compact mode and 4dp otherwise.
            Spacer(Modifier.height(if (compact) 1.dp else 4.dp))

            // Row 3: qty control + harga satuan + delete
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both stepper buttons send the item id with the current qty moved by one, not
                    // a delta: qty 2 sends 1 here and 3 from the plus button.
                    CustomIconButton(
                        Icons.Default.Remove,
                        onClick = { onUpdateQty(item.id, item.qty - 1) },
                        contentDescription = "Kurang",
                        size = if (compact) 30.dp else 36.dp,
                        iconPadding = if (compact) 2.dp else 4.dp,
                    )
                    // The fixed width keeps the buttons from shifting as the count gains or loses
                    // digits.
                    Text(
                        text = "${item.qty}",
                        modifier = Modifier.width(if (compact) 28.dp else 36.dp),
                        textAlign = TextAlign.Center,
                        style = if (compact) MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                                else MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    )
                    CustomIconButton(
                        Icons.Default.Add,
                        onClick = { onUpdateQty(item.id, item.qty + 1) },
                        contentDescription = "Tambah",
                        tint = MaterialTheme.colorScheme.primary,
                        size = if (compact) 30.dp else 36.dp,
                        iconPadding = if (compact) 2.dp else 4.dp,
                        )
                }
                // weight(1f) with End alignment fills the space between stepper and delete button
                // and pushes the unit price against the button.
                Text(
                    text = "Rp ${formatCurrency(item.harga)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End,
                    maxLines = 1,
                )
                // Unlike the stepper buttons, the delete button stays at 36dp with 4dp padding in
                // both modes. Its click handler is a RemoveCartItemAction built from the callback
                // and this item.
                CustomIconButton(
                    Icons.Default.Delete,
                    onClick = RemoveCartItemAction(onRemoveItem, item),
                    contentDescription = "Hapus",
                    tint = MaterialTheme.colorScheme.error,
                    size = 36.dp, iconPadding = 4.dp,
                )
            }
        }
    }
}

/** Renders one cart row of the lazy cart list. */
@Composable
internal fun LazyItemScope.cartItemContent(
    item: CartItem,
    compact: Boolean,
    onRemoveItem: (String) -> Unit,
    onUpdateQty: (String, Int) -> Unit,
) {
        // Each row sits on surfaceVariant at 30% alpha. Its vertical padding, 1dp compact or 3dp
        // otherwise, sets the gap between neighbouring rows.
        Surface(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = if (compact) 1.dp else 3.dp),
            shape = MaterialTheme.shapes.extraSmall,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
        ) {
            // The trailing () calls the invoke operator at once, so the rows are emitted inside
            // this Surface.
            CartItemContent(
                compact = compact,
                item = item,
                onRemoveItem = onRemoveItem,
                onUpdateQty = onUpdateQty,
            )()
        }
}
