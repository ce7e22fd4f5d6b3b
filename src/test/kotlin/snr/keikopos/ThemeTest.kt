/*
 * Tests how ProvideSolleRoTheme picks dark mode and the primary colour. themed() stores an option
 * and a colour on the shared SessionManager, composes once, and returns the captured
 * LocalThemeState and scheme primary.
 */
package snr.keikopos

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import snr.keikopos.data.SessionManager
import snr.keikopos.theme.primary
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class ThemeTest {
    private fun themed(stored: String, caller: Boolean?, colour: String = ""): Pair<Boolean, Color> {
        val sessionManager = SessionManager.getInstance()
        sessionManager.themeOption = stored
        sessionManager.setPrimaryColor(colour)
        // Returned unchanged if the content never composes.
        var seen = false to Color.Unspecified
        runComposeUiTest {
            setContent { ProvideSolleRoTheme(caller) { seen = LocalThemeState.current to MaterialTheme.colorScheme.primary } }
            waitForIdle()
        }
        return seen
    }

    @Test
    fun storedOptionWinsOverCallerWhichWinsOverSystem() {
        // Option casing is ignored: Dark and light both override the caller's value.
        assertEquals(true, themed("Dark", caller = false).first)
        assertEquals(false, themed("light", caller = true).first)
        assertEquals(true, themed("system", caller = true).first)
        assertEquals(false, themed("", caller = false).first)
    }

    @Test
    fun primaryColourComesFromStoredHexElseFallsBack() {
        assertEquals(Color(0xFF123456), themed("", false, "#123456").second)
        // An eight-digit value without '#' is read, but the result is opaque: its first two digits
        // do not become alpha.
        assertEquals(Color(0xFF1E88E5), themed("", false, "801E88E5").second)
        // Unparseable and empty values fall back to the theme's primary.
        assertEquals(primary, themed("", false, "not-a-colour").second)
        assertEquals(primary, themed("", false, "").second)
    }
}
