package snr.keikopos.feature.transaksi.resto

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.RestoCartDao

/**
 * Suspend lambda over a CoroutineScope; clears the cart rows stored for the table given by id.
 */
internal class ClearMejaCartAction(
    private val restoCartDao: RestoCartDao,
    private val id: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        restoCartDao.clearByMeja(id)
    }
}
