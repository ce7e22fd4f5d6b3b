/*
 * Suspend function object that deletes the stored cart rows for table id through clearByMeja; its
 * scope argument is not read.
 */
package snr.keikopos.feature.transaksi.resto

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.RestoCartDao

internal class ClearMejaCartAfterBayar(
    private val restoCartDao: RestoCartDao,
    private val id: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        restoCartDao.clearByMeja(id)
    }
}
