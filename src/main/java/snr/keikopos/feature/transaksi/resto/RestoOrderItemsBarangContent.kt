/*
 * Renders one product card in a lazy grid. The item at the given index is cast to v_BarangModel.
 * The card's quantity and sent flag come from the first line in the current meja's cart whose
 * kodeBarang matches the product code. A tap calls barangCardClick, which receives the shared
 * cart, slot and order-number state holders that this class only passes along.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.RestoCartDao
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.models.v_BarangModel
import snr.keikopos.theme.successSoft

internal class RestoOrderItemsBarangContent(
    private val items: List<Any?>,
    private val currentMejaId: String,
    private val scope: CoroutineScope,
    private val restoCartDao: RestoCartDao,
    private val cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    private val tipeOrder: MutableState<String>,
    private val selectedSlotId: MutableState<String?>,
    private val nextOrderNum: MutableIntState,
    private val orderSlots: MutableState<List<OrderSlot>>,
    private val isPhoneLandscape: Boolean,
    private val gambarMap: MutableState<Map<String, ByteArray>>,
) {
    @Composable
    operator fun invoke(gridItemScope: LazyGridItemScope, index: Int) {
        // The cast throws ClassCastException unless the item at this index is a v_BarangModel, so
        // items may only hold products.
        val barang = items[index] as v_BarangModel
        val kode = barang.kode
        // Missing values fall back to an empty name, a price of 0.0 and a stock of 0.0. A null
        // stock therefore shows the error color below.
        val nama = barang.nama ?: ""
        val harga = barang.harga ?: 0.0
        val stok = barang.stok ?: 0.0
        // This is the qty of the first matching cart line, or 0 when no line matches. For example,
        // a line with qty 3 shows 3.
        val inKeranjang =
            cartOfMeja(cartPerMeja, currentMejaId)
                .firstOrNull { cartLine -> cartLine.kodeBarang == kode }
                ?.qty ?: 0
        // This is true only when sentToKitchen equals 1. With no matching line the value is null,
        // which is not 1, so the result is false.
        val isSent =
            cartOfMeja(cartPerMeja, currentMejaId)
                .firstOrNull { cartLine -> cartLine.kodeBarang == kode }
                ?.sentToKitchen == 1
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            containerColor = if (isSent) successSoft.copy(alpha = 0.15f)
                            else MaterialTheme.colorScheme.surface,
            onClick = remember(currentMejaId, scope, restoCartDao, kode, nama, harga) {
                barangCardClick(
                    kode,
                    nama,
                    harga,
                    currentMejaId,
                    tipeOrder,
                    cartPerMeja,
                    selectedSlotId,
                    nextOrderNum,
                    orderSlots,
                    scope,
                    restoCartDao,
                )
            },
        ) {
            // A stock of 0.0 or below picks the error color; any positive stock picks successSoft.
            barangCardContent(isPhoneLandscape, inKeranjang, if (stok <= 0) MaterialTheme.colorScheme.error else successSoft, barang, harga, nama, gambarMap, isSent)
        }
    }
}
