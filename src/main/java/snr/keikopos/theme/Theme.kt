/*
 * Wraps content in MaterialTheme with a light or dark scheme built around the caller's primary,
 * with neonAqua as secondary, errorSoft as error and white on primary. It adds three rounded
 * shapes scaled from one corner radius that the style variant picks. KeikoTheme keeps the success
 * colour, which the Material scheme has no slot for, in one fixed object.
 */
package snr.keikopos.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.global.style.StyleVariant

@Composable
fun KeekoPOSTheme(
    darkTheme: Boolean,
    primary: Color,
    variant: StyleVariant,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) {
        darkColorScheme(primary = primary, onPrimary = Color.White, secondary = neonAqua, error = errorSoft)
    } else {
        lightColorScheme(primary = primary, onPrimary = Color.White, secondary = neonAqua, error = errorSoft)
    }
    // iOS and Glass draw rounder corners than Material.
    val corner = if (variant == StyleVariant.Material) 8.dp else 14.dp
    // Small is half the corner and large is twice it: 4, 8 and 16 dp for Material, and 7, 14 and
    // 28 dp for the other variants.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = Shapes(
            small = RoundedCornerShape(corner / 2),
            medium = RoundedCornerShape(corner),
            large = RoundedCornerShape(corner * 2)
        ),
        content = content
    )
}

class KeikoExtraColors(val success: Color)

/**
 * This value is not read from the composition, so it gives the same colour in light and dark
 * themes.
 */
object KeikoTheme {
    val extraColors = KeikoExtraColors(success = successSoft)
}
