package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

/**
 * Load customer type options for laporan filter, falling back to a default on error
 */
suspend fun loadTipeCustomerOptions(tipeCustomerOptions: MutableState<List<Pair<String, String>>>) {
    // Any exception, including opening the database, leaves a single "Standard" option instead of
    // an empty list.
    try {
        val db = DatabaseHelper.getDatabase()
        // Load the customer types
        val customerTypes = db.tipeCustomerDao().getAllActive()
        // Name serves as both key and label, so duplicate names give duplicate options.
        tipeCustomerOptions.value = customerTypes.map { it.nama to it.nama }
    } catch (e: Exception) {
        // If error, provide default options
        tipeCustomerOptions.value =
            listOf(
                "Standard" to "Standard",
            )
    }
}
