package snr.keikopos.feature.transaksi.resto

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.RestoCartDao

/**
 * Same body as ClearMejaCartAfterBayar: clears the stored cart rows for the table given by id.
 */
internal class ClearMejaCartAfterVoid(
    private val restoCartDao: RestoCartDao,
    private val id: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope it is handed is not used. Only id decides which cart rows are removed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        restoCartDao.clearByMeja(id)
    }
}
