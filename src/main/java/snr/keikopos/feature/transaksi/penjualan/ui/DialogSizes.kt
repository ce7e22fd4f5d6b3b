/*
 * Shared dialog widths in dp, and a composable wide-screen check that defers to CommonUiDimens.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens

val dialogWidth = 720.dp

val smallDialogWidth = 480.dp

@Composable
fun isWideScreen(): Boolean = CommonUiDimens.isWideScreen()
