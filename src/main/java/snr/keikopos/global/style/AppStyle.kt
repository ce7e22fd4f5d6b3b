package snr.keikopos.global.style

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

enum class StyleVariant { Material, iOS, Glass }

object AppStyleState {
    var currentVariant by mutableStateOf(StyleVariant.Material)
}
