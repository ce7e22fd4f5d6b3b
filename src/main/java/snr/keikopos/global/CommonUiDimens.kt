package snr.keikopos.global

import androidx.compose.ui.unit.dp

object CommonUiDimens {
    val spacingXXs = 4.dp
    val spacingSm = 8.dp
    val spacingMd = 16.dp
    val spacingLg = 24.dp
    val topPadding = 8.dp

    /** Not composable: also read inside click handlers. */
    fun isWideScreen(): Boolean = AppState.isWideScreenState.value
}
