package snr.keikopos.global

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object CommonUiDimens {
    val spacingXXs = 4.dp
    val spacingSm = 8.dp
    val spacingMd = 16.dp
    val spacingLg = 24.dp
    val topPadding = 8.dp
    val cornerSm = 6.dp
    val cornerMd = 12.dp
    val cornerLg = 20.dp

    val screenContentWidthFraction: Float get() = if (isWideScreen()) 0.8f else 1f

    /** Not composable: also read inside click handlers. */
    fun isWideScreen(): Boolean = AppState.isWideScreenState.value

    /** Desktop build: never an Android phone. */
    fun isAndroidPhoneLandscape(maxWidth: Dp, maxHeight: Dp): Boolean = false

    fun isAndroidPhoneLandscapeState(): Boolean = false
}
