/*
 * Draws a picker of restaurant tables in which each tile shows the table's status, seat count and
 * how many cart items are held for it. MejaBar only picks the layout: a labelled vertical
 * LazyColumn when compact, otherwise a horizontal LazyRow on a faint surface. Both layouts pass
 * every table to MejaItem with the same arguments. The caller keeps the selection and the
 * per-table carts, and a tap only reports the table through onSelectMeja. A new highlight appears
 * only after the caller passes the chosen table back as selectedMeja.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft

/**
 * cartPerMeja is keyed by table id, and its default empty map means no tile shows an item count.
 */
@Composable
fun MejaBar(
	listMeja: List<MejaEntity>,
	selectedMeja: MejaEntity?,
	compact: Boolean = false,
	onSelectMeja: (MejaEntity) -> Unit,
	cartPerMeja: Map<String, List<CartItem>> = emptyMap()
) {
	if (compact) {
		// Versi compact: daftar meja vertikal
		Column(modifier = Modifier.fillMaxWidth()) {
			Text(
				text = "Meja",
				style = MaterialTheme.typography.labelSmall,
				fontWeight = FontWeight.Bold
			)
			Spacer(modifier = Modifier.height(2.dp))
			LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
				// No key is given to items, so both lists track tiles by their position in
				// listMeja.
				items(listMeja) { meja ->
					MejaItem(meja, selectedMeja, cartPerMeja, onSelectMeja, compact)
				}
			}
		}
	} else {
		// Versi horizontal row
		Surface(
			modifier = Modifier.fillMaxWidth(),
			color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
		) {
			Column(
				modifier = Modifier.padding(
					horizontal = CommonUiDimens.spacingMd,
					vertical = 8.dp
				)
			) {
				Text(
					text = "Status Meja:",
					style = MaterialTheme.typography.labelSmall
				)
				Spacer(modifier = Modifier.height(4.dp))
				LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
					items(listMeja) { meja ->
						MejaItem(meja, selectedMeja, cartPerMeja, onSelectMeja, compact)
					}
				}
			}
		}
	}
}

/**
 * Renders one tappable table tile. When compact, it uses smaller padding, icon and text, and
 * stretches the tile to the full column width.
 */
@Composable
internal fun MejaItem(
	meja: MejaEntity,
	selectedMeja: MejaEntity?,
	cartPerMeja: Map<String, List<CartItem>>,
	onSelectMeja: (MejaEntity) -> Unit,
	compact: Boolean
) {
	// A null selectedMeja matches no table, so nothing is highlighted. Matching is by id, so a
	// separate copy of the same table still counts as selected.
	val isSelected = meja.id == selectedMeja?.id
	// Example: with cartPerMeja holding two items under "A1", table A1 gets 2. Any table without
	// an entry gets 0, which hides the item-count line further down.
	val itemCount = cartPerMeja[meja.id]?.size ?: 0

	// Status is matched as an exact string, so any other value, including a different letter case,
	// falls back to the theme outline colour.
	val borderColor = when (meja.status) {
		"KOSONG" -> successSoft
		"TERISI" -> errorSoft
		"RESERVASI" -> orangeMaterial
		else -> MaterialTheme.colorScheme.outline
	}

	Surface(
		modifier = Modifier
			.then(if (compact) Modifier.fillMaxWidth() else Modifier)
			.clickable { onSelectMeja(meja) },
		shape = MaterialTheme.shapes.medium,
		color = if (isSelected) {
			// A selected tile is filled solidly with the status colour, so its icon and text
			// switch to onPrimary for contrast. An unselected tile gets a 12% tint and a thinner,
			// faded border.
			borderColor
		} else {
			borderColor.copy(alpha = 0.12f)
		},
		border = if (isSelected) {
			BorderStroke(2.dp, borderColor)
		} else {
			BorderStroke(1.dp, borderColor.copy(alpha = 0.3f))
		}
	) {
		Row(
			modifier = Modifier.padding(
				horizontal = if (compact) 8.dp else 12.dp,
				vertical = if (compact) 4.dp else 8.dp
			),
			horizontalArrangement = Arrangement.spacedBy(6.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			// The raw status string also serves as the icon's accessibility description.
			Icon(
				imageVector = Icons.Default.TableRestaurant,
				contentDescription = meja.status,
				modifier = Modifier.size(if (compact) 14.dp else 18.dp),
				tint = if (isSelected) {
					MaterialTheme.colorScheme.onPrimary
				} else {
					borderColor
				}
			)
			Column {
				Text(
					text = meja.nomor,
					color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
					fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
					style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.titleSmall
				)
				Text(
					text = "${meja.status} · ${meja.kapasitas} kursi",
					color = if (isSelected) {
						MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f)
					} else {
						borderColor
					},
					style = MaterialTheme.typography.labelSmall.copy(fontSize = if (compact) 8.sp else 9.sp)
				)
				if (itemCount > 0) {
					Text(
						text = "$itemCount item",
						color = if (isSelected) {
							MaterialTheme.colorScheme.onPrimary
						} else {
							MaterialTheme.colorScheme.onSurface
						},
						fontWeight = FontWeight.Bold,
						style = MaterialTheme.typography.labelSmall.copy(fontSize = if (compact) 8.sp else 9.sp)
					)
				}
			}
		}
	}
}
