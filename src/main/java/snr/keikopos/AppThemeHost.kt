/*
 * Reads stored theme, style and primary-color preferences from the session singleton and resolves
 * each one against a fallback. It then wraps the content in the app theme and a responsive scaling
 * box. The dark-mode flag and a callback that stores a new choice are exposed through composition
 * locals. The chosen style variant is also copied into a global style state.
 */
package snr.keikopos

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.style.AppStyleState
import snr.keikopos.global.style.StyleVariant
import snr.keikopos.theme.KeekoPOSTheme
import snr.keikopos.theme.primary

@Composable
fun ProvideSolleRoTheme(
    isDarkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    val sessionManager = SessionManager.getInstance()
    
    // Stored theme preference overrides the caller's setting
    val themePref = sessionManager.themeOption.lowercase()
    // A stored "dark" or "light" (any case) wins; anything else, including an empty value, falls
    // back to the caller's flag and then to the system setting.
    val effectiveIsDarkTheme = when (themePref) {
        "dark" -> true
        "light" -> false
        else -> isDarkTheme ?: isSystemInDarkTheme()
    }

    val stylePref = sessionManager.styleVariant.lowercase()
    // Any unrecognised or empty stored value resolves to Material.
    val effectiveStyleVariant = when (stylePref) {
        "ios" -> StyleVariant.iOS
        "glass" -> StyleVariant.Glass
        else -> StyleVariant.Material
    }
    
    // SYNC GLOBAL BRIDGE
    LaunchedEffect(effectiveStyleVariant) {
        // Keyed on the variant, so the global copy is written again only when the resolved variant
        // changes, not on every recomposition.
        AppStyleState.currentVariant = effectiveStyleVariant
    }
    
    // Theme Updater Callback
    val themeUpdater = remember(sessionManager) { { dark: Boolean -> 
        sessionManager.themeOption = if (dark) "dark" else "light"
    } }
    
    // Dynamic Primary Color
    val storedColorHex = sessionManager.primaryColor
    val primaryColor = try {
        val cleanHex = storedColorHex.removePrefix("#")
        // OR-ing in 0xFF000000 forces full alpha: "#1E88E5" becomes 0xFF1E88E5. Text that does not
        // parse as hex throws and falls back to the default primary.
        Color(cleanHex.toLong(16) or 0x00000000FF000000L)
    } catch (e: Exception) {
        primary // Default fallback
    }

    CompositionLocalProvider(
        LocalThemeState provides effectiveIsDarkTheme,
        LocalThemeUpdater provides themeUpdater
    ) {
        KeekoPOSTheme(
            darkTheme = effectiveIsDarkTheme,
            primary = primaryColor,
            variant = effectiveStyleVariant // SYNC VARIANT TO MATERIAL THEME
        ) {
            ResponsiveScaleBox {
                content()
            }
        }
    }
}
