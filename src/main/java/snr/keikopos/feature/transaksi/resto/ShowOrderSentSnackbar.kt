/*
 * Suspend function object that shows a fixed snackbar message through the given SnackbarHostState;
 * invoke suspends until showSnackbar returns and does not read its scope.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class ShowOrderSentSnackbar(
    private val snackbarHostState: SnackbarHostState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar("Order dikirim ke dapur!")
    }
}
