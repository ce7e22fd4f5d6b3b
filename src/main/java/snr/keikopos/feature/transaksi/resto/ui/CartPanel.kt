/*
 * Draws the order side panel of a restaurant transaction: a customer row, a waiter input, the cart
 * item list, a tax summary and the order action buttons. SummaryRow draws one label and amount
 * line of that summary. All data comes in as parameters and every action leaves through a
 * callback, so the caller owns the cart, customer, waiter and tax values. The only state kept here
 * is whether the compact utility menu is open. The compact flag hides the heading, waiter input
 * and tax breakdown, and moves Print, Split, Gabung and Void into a dropdown.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.MergeType
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.TaxResult
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.successSoft

/**
 * The panel changes none of its inputs. Quantity changes, removals, customer picks and waiter
 * edits are only reported through callbacks, and they appear on screen only after the caller
 * passes new values back in. Besides layout, it derives only hasUnsentItems.
 */
@Composable
fun CartPanel(
    cartItems: List<CartItem>,
    compact: Boolean = false,
    tax: TaxResult,
    customerKode: String,
    customerNama: String,
    namaPelayan: String,
    onCustomerClick: () -> Unit,
    onPelayanChange: (String) -> Unit,
    onBayar: () -> Unit,
    onOrderDapur: () -> Unit,
    onVoid: () -> Unit,
    onSplit: () -> Unit,
    onGabung: () -> Unit,
    onPrintBill: () -> Unit,
    onUpdateQty: (String, Int) -> Unit,
    onRemoveItem: (String) -> Unit
) {
    // True when at least one item has a sentToKitchen value other than 1, so 0 or any other number
    // counts as unsent. For items with values 1 and 0 this is true, and the compact send button
    // reads KIRIM and is enabled. When every item has 1, it is false and the button reads TERKIRIM
    // and is disabled. An empty list gives false.
    val hasUnsentItems = cartItems.any { it.sentToKitchen != 1 }
    // Starts false. The MoreVert button sets it true, and a dismiss or any menu item click sets it
    // back to false. Because it is held with remember, it lasts across recompositions but resets
    // when the panel leaves the composition.
    var showUtilityMenu by remember { mutableStateOf(false) }

    // The card is capped at 440dp wide and fills the height, so the weighted list or placeholder
    // inside can stretch to take the free vertical space.
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxHeight()
            .widthIn(max = 440.dp)
    ) {
        // fillMaxHeight is needed here as well, because the weight(1f) children below share only
        // the height this column actually takes.
        Column(
            modifier = Modifier
                .padding(if (compact) CommonUiDimens.spacingSm else CommonUiDimens.spacingMd)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The heading and its divider are drawn only in full mode, to save vertical space when
            // compact.
            if (!compact) {
                Text(
                    text = "ORDER",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            }

            // Customer & Pelayan
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = if (compact) 0.dp else 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Pelanggan:",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The name takes the free width and is set at its right end, next to the search
                // button. It is highlighted in the primary color only when a customer code is set,
                // which separates a chosen customer from a default or free-text name. It is cut to
                // a single line with an ellipsis so the search button stays in place.
                Text(
                    text = customerNama,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End,
                    style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Medium,
                    color = if (customerKode.isNotBlank()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The search button only fires onCustomerClick. The name and highlight above
                // change once the caller supplies new customerNama and customerKode values.
                CustomIconButton(
                    icon = Icons.Default.Search,
                    onClick = onCustomerClick,
                    contentDescription = "Cari Pelanggan",
                    tint = MaterialTheme.colorScheme.primary,
                    size = 28.dp,
                    iconPadding = 2.dp
                )
            }

            // The waiter field is shown only in full mode. Its text is hoisted: each edit goes to
            // onPelayanChange, and the field shows whatever namaPelayan the caller passes back. A
            // limit of 15 characters and a Next keyboard action are handed to CustomInput.
            if (!compact) {
                CustomInput(
                    value = namaPelayan,
                    onValueChange = onPelayanChange,
                    label = "Pelayan / Waiter",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp),
                    maxChars = 15,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )
            }

            // The divider is drawn in both modes, with a smaller bottom gap when compact.
            HorizontalDivider(modifier = Modifier.padding(bottom = if (compact) 2.dp else 4.dp))

            // With an empty cart, the placeholder takes the weighted space. The summary and every
            // action button are then left out, so paying, sending, printing and voiding can't be
            // reached from this panel until an item is added.
            if (cartItems.isEmpty()) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text(
                        "Belum ada item",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                    )
                }
            } else {
                // The list takes all height left after the fixed rows, so the summary and buttons
                // stay pinned below it while the items scroll. Each row is drawn by
                // cartItemContent, which receives the remove and quantity callbacks unchanged.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    items(cartItems) { item ->
                        cartItemContent(item, compact, onRemoveItem, onUpdateQty)
                    }
                }

                // Summary section
                if (!compact) {
                    // The breakdown is shown only in full mode, framed by dividers above and
                    // below.
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                    SummaryRow("Subtotal", tax.subtotal, compact = compact)
                    // Each tax line appears only when its amount is above zero. For example, a
                    // pajakDaerah of 0 leaves its row out entirely. The percentages in these
                    // labels are fixed text, and the amounts shown are whatever the tax result
                    // carries.
                    if (tax.pajakDaerah > 0) SummaryRow(
                        "Pajak Daerah 10%",
                        tax.pajakDaerah,
                        compact = compact
                    )
                    if (tax.service > 0) SummaryRow("Service 5%", tax.service, compact = compact)
                    if (tax.ppn > 0) SummaryRow("PPN", tax.ppn, compact = compact)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
                } else {
                    // In compact mode there is no breakdown, only a small gap before the total.
                    Spacer(modifier = Modifier.height(2.dp))
                }
                // TOTAL is drawn in both modes in the bold style, using grandTotal rather than a
                // sum worked out here.
                SummaryRow("TOTAL", tax.grandTotal, true, compact)

                Spacer(modifier = Modifier.height(if (compact) 4.dp else CommonUiDimens.spacingSm))

                // Compact mode puts send, pay and a menu on one row, and full mode gives each
                // action its own button.
                if (compact) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both the label and the enabled state follow hasUnsentItems, so once
                        // every item is marked as sent, the button can't resend.
                        CustomButton(
                            text = if (hasUnsentItems) "KIRIM" else "TERKIRIM",
                            onClick = onOrderDapur,
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp),
                            icon = Icons.Default.LocalShipping,
                            enabled = hasUnsentItems,
                            containerColor = successSoft,
                            tooltip = "Kirim order ke dapur"
                        )

                        CustomButton(
                            text = "BAYAR",
                            onClick = onBayar,
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp),
                            tooltip = "Buka pembayaran"
                        )

                        // The Box anchors the dropdown to the MoreVert button, so the menu opens
                        // at that button's position.
                        Box(contentAlignment = Alignment.TopStart) {
                            CustomIconButton(
                                icon = Icons.Default.MoreVert,
                                onClick = { showUtilityMenu = true },
                                contentDescription = "Aksi order lainnya",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                size = 36.dp,
                                iconPadding = 4.dp,
                                tooltipText = "Print, split, gabung, dan void"
                            )

                            DropdownMenu(
                                expanded = showUtilityMenu,
                                onDismissRequest = { showUtilityMenu = false }
                            ) {
                                // Each menu item closes the menu before calling its callback, so
                                // the menu is already shut if the callback opens a dialog or
                                // changes the screen.
                                DropdownMenuItem(
                                    text = { Text("Print Bill") },
                                    onClick = {
                                        showUtilityMenu = false
                                        onPrintBill()
                                    },
                                    leadingIcon = { Icon(Icons.Default.Print, contentDescription = null) }
                                )
                                DropdownMenuItem(
                                    text = { Text("Split") },
                                    onClick = {
                                        showUtilityMenu = false
                                        onSplit()
                                    },
                                    leadingIcon = { Icon(Icons.Default.CallSplit, contentDescription = null) }
                                )
                                DropdownMenuItem(
                                    text = { Text("Gabung") },
                                    onClick = {
                                        showUtilityMenu = false
                                        onGabung()
                                    },
                                    leadingIcon = { Icon(Icons.Default.MergeType, contentDescription = null) }
                                )
                                DropdownMenuItem(
                                    text = { Text("Void") },
                                    onClick = {
                                        showUtilityMenu = false
                                        onVoid()
                                    },
                                    leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
                                )
                            }
                        }
                    }
                } else {
                    // This full-mode send button passes no enabled value, so the hasUnsentItems
                    // check used in compact mode does not apply to it.
                    CustomButton(
                        text = "Kirim ke Dapur",
                        onClick = onOrderDapur,
                        modifier = Modifier.fillMaxWidth(),
                        icon = Icons.Default.LocalShipping,
                        containerColor = successSoft
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    CustomButton(
                        text = "Bayar",
                        onClick = onBayar,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Print Bill and Split share one row, and each takes half the width
                        // through weight(1f).
                        CustomButton(
                            text = "Print Bill",
                            onClick = onPrintBill,
                            modifier = Modifier.weight(1f),
                            containerColor = MaterialTheme.colorScheme.primary
                        )
                        CustomButton(
                            text = "Split",
                            onClick = onSplit,
                            modifier = Modifier.weight(1f),
                            containerColor = MaterialTheme.colorScheme.secondary
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        CustomButton(
                            text = "Gabung",
                            onClick = onGabung,
                            modifier = Modifier.weight(1f),
                            containerColor = MaterialTheme.colorScheme.tertiary
                        )
                        // Void is the only action drawn with the Danger variant, which sets it
                        // apart from the colored buttons beside it.
                        CustomButton(
                            text = "Void",
                            onClick = onVoid,
                            modifier = Modifier.weight(1f),
                            variant = CustomButtonVariant.Danger
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out one summary line, with the label at the left edge and the amount at the right edge
 * through SpaceBetween. isBold marks the total line and compact selects smaller type, which
 * together give four style combinations. For example, compact false with isBold true gives a bold
 * bodyMedium label and a bold titleMedium amount in the primary color.
 */
@Composable
fun SummaryRow(
    label: String,
    amount: Double,
    isBold: Boolean = false,
    compact: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In compact mode the label is always labelSmall and isBold only changes the weight. In
        // full mode, isBold also switches from bodySmall to the larger bodyMedium.
        val labelStyle = if (compact) {
            MaterialTheme.typography.labelSmall.copy(fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal)
        } else {
            if (isBold) MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            else MaterialTheme.typography.bodySmall
        }
        // Bold lines use onSurface for the label and plain lines use the dimmer onSurfaceVariant,
        // so the total stands out from the breakdown.
        Text(
            text = label,
            style = labelStyle,
            color = if (isBold) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Amounts are set at least Medium weight in every case. Only the full-mode bold line grows
        // to titleMedium.
        val amountStyle = if (compact) {
            MaterialTheme.typography.bodySmall.copy(fontWeight = if (isBold) FontWeight.Bold else FontWeight.Medium)
        } else {
            if (isBold) MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            else MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
        }
        // The "Rp " prefix is added here in front of the formatCurrency text. The color is primary
        // only on bold lines.
        Text(
            text = "Rp ${formatCurrency(amount)}",
            style = amountStyle,
            color = if (isBold) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
        )
    }
}
