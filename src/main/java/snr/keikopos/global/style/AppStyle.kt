/*
 * Keeps the chosen visual style in observable Compose state, and derives glass-specific decisions
 * such as the card border from it.
 */
package snr.keikopos.global.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

enum class StyleVariant { Material, iOS, Glass }

object AppStyleState {
    /**
     * Held in mutableStateOf, so composables that read it recompose when the variant is changed.
     */
    var currentVariant by mutableStateOf(StyleVariant.Material)
}

fun isGlassStyle(): Boolean = AppStyleState.currentVariant == StyleVariant.Glass

/** Glass cards get a thin light rim; the other styles none. */
fun getGlassCardBorder(): BorderStroke? = if (isGlassStyle()) BorderStroke(1.dp, Color.White.copy(alpha = 0.3f)) else null
