package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

/**
 * Load akun options for laporan filter
 */
suspend fun loadAkunOptions(akunOptions: MutableState<List<Pair<String, String>>>) {
    // Opens the database on each call; the result replaces the whole option list, so an empty
    // table clears it.
    val db = DatabaseHelper.getDatabase()
    // Each option pairs kode with nama.
    val akunList = db.akunDao().getAllActive()
    akunOptions.value =
        akunList.map { akun ->
            akun.kode to akun.nama
        }
}
