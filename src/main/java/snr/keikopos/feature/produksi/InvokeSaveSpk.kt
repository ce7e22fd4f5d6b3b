/*
 * Calls the given save action once and suspends until it finishes.
 */
package snr.keikopos.feature.produksi

internal suspend fun invokeSaveSpk(saveSpk: suspend () -> Unit) {
    saveSpk()
}
