/*
 * When this overhead item is the one last added, waits 100 ms, focuses its field, then clears the
 * marker. An empty marker never triggers focus.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

internal suspend fun focusLastAddedOverhead(
    item: SPKOverheadItem,
    focusReq: FocusRequester,
    lastAddedOverheadState: MutableState<String>
) {
    if (item.id == readLastAddedOverhead(lastAddedOverheadState) && readLastAddedOverhead(lastAddedOverheadState).isNotEmpty()) {
        delay(100.milliseconds)
        focusReq.requestFocus()
        writeLastAddedOverhead(lastAddedOverheadState, "")
    }
}
