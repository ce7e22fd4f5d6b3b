package snr.keikopos.global

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Gives the content the whole available area; it adds nothing else.
 */
@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) { content() }
}
