package snr.keikopos.feature.transaksi.resto

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.RestoCartDao

/**
 * Same body as ClearMejaCartAction: clears the stored cart rows for the table given by id.
 */
internal class ClearMejaCartRetry(
    private val restoCartDao: RestoCartDao,
    private val id: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        restoCartDao.clearByMeja(id)
    }
}
