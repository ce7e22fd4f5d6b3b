/*
 * Compose UI tests of the login screen. signIn renders LoginScreen inside AppRoot with the shared
 * SessionManager, types into the fields tagged username and password, presses login, waits up to
 * 20 seconds for the expected text, then runs the test's extra check. The session singleton is
 * shared by all tests, so the right-password test reads what the login stored there.
 */
package snr.keikopos

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.LoginScreen
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class LoginTest {
    private fun signIn(user: String, password: String, shows: String, check: ComposeUiTest.() -> Unit = {}) = runComposeUiTest {
        val sessionManager = SessionManager.getInstance()
        // Applied before setContent, so the screen composes with remember-me already off.
        sessionManager.setRememberMeUser(false)
        setContent { AppRoot(sessionManager, RepositorySwitcher()) { Navigator(LoginScreen("test")) } }
        onNodeWithTag("username").performTextInput(user)
        onNodeWithTag("password").performTextInput(password)
        onNodeWithTag("login").performClick()
        // If the text never appears, waitUntil throws and the test fails.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(shows).fetchSemanticsNodes().isNotEmpty() }
        check()
    }

    @Test
    fun rightPasswordOpensMainScreenWithRightsAndCompany() = signIn("admin", "admin", shows = "Laporan") {
        val sessionManager = SessionManager.getInstance()
        assertEquals("admin", sessionManager.userName)
        assertEquals(true, sessionManager.currentHakAkses?.hasPermission("Barang"))
        assertEquals("RETAIL", sessionManager.currentPerusahaan?.tipeUsaha)
    }

    @Test
    fun wrongPasswordStaysOnForm() = signIn("admin", "salah", shows = "Username atau password salah") {
        // The login button still being present shows the form stayed on screen.
        onNodeWithTag("login").assertExists()
    }

    @Test
    fun emptyUsernameStaysOnForm() = signIn("", "admin", shows = "Username tidak boleh kosong")
}
