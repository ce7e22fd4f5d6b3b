/*
 * Keeps the retur beli tooltip contents as fixed composable lambdas, so callers pass the same
 * instances on every recomposition. Each tooltip wraps its label in a PlainTooltip.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable

/**
 * The opt-in is needed because TooltipScope and PlainTooltip are experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ReturBeliScreenLambdas {
    val hapusItemText: @Composable () -> Unit = { Text("Hapus item (Del)") }

    val hapusItemTooltip: @Composable TooltipScope.() -> Unit = {
        PlainTooltip {
            hapusItemText()
        }
    }

    val aturBatchText: @Composable () -> Unit = { Text("Atur batch (Ctrl+B)") }

    val aturBatchTooltip: @Composable TooltipScope.() -> Unit = {
        PlainTooltip {
            aturBatchText()
        }
    }
}
