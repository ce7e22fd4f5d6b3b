/*
 * Wraps one item-add request as a no-argument function: the constructor captures the item's kode,
 * nama and harga, the table id, the shared Compose state and the cart DAO, and invoke hands them
 * all to addItem.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.RestoCartDao

internal class AddItemAction(
    private val kode: String,
    private val nama: String,
    private val harga: Double,
    private val currentMejaId: String,
    private val tipeOrder: MutableState<String>,
    private val cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    private val selectedSlotId: MutableState<String?>,
    private val nextOrderNum: MutableIntState,
    private val orderSlots: MutableState<List<OrderSlot>>,
    private val scope: CoroutineScope,
    private val restoCartDao: RestoCartDao
) : () -> Unit {
    override fun invoke() {
        // addItem takes the table and state first and kode, nama, harga last, unlike the
        // constructor order; kode and nama are both String, so swapping them would still compile.
        addItem(
            currentMejaId,
            tipeOrder,
            cartPerMeja,
            selectedSlotId,
            nextOrderNum,
            orderSlots,
            scope,
            restoCartDao,
            kode,
            nama,
            harga
        )
    }
}
