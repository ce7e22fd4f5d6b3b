/*
 * Shows the sign-in form and runs the login. The field values, the remember flag, the busy flag
 * and the error text live in remembered states, which the screen hands to doLogin. doLogin
 * validates the input, asks the user repository, fills the SessionManager and swaps the whole
 * navigator stack for MainScreen. The password field's key handler is built from the same states
 * that submit passes to doLogin.
 */
package snr.keikopos.feature

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.shared.repository.RepositorySwitcher
import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.logo

/** The sign-in form; `id` is this installation's id, shown under the form. */
data class LoginScreen(val id: String) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        val repositorySwitcher = LocalRepositorySwitcher.current
        val scope = rememberCoroutineScope()
        // With remember-me on, the saved user name and password prefill the fields; a missing
        // saved value becomes empty.
        val remembered = sessionManager.rememberMeUser
        // remember without keys sets these once when the screen enters composition, so later
        // changes to the session do not refresh them.
        val usernameState = remember { mutableStateOf(if (remembered) sessionManager.rememberedUserName ?: "" else "") }
        val passwordState = remember { mutableStateOf(if (remembered) sessionManager.rememberedPassword ?: "" else "") }
        val rememberMeState = remember { mutableStateOf(remembered) }
        // Drives the button's loading look, and doLogin resets it in its finally block.
        val isProcessingState = remember { mutableStateOf(false) }
        val errorMessageState = remember { mutableStateOf("") }
        val usernameFocus = remember { FocusRequester() }
        val passwordFocus = remember { FocusRequester() }
        // Each call launches doLogin in a coroutine tied to this screen's composition, so the
        // coroutine is cancelled if the screen leaves.
        val submit = { scope.launch { doLogin(repositorySwitcher, sessionManager, this@LoginScreen, navigator, usernameFocus, passwordState, isProcessingState, errorMessageState, usernameState, rememberMeState) } }

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Card(Modifier.widthIn(max = 420.dp).padding(CommonUiDimens.spacingMd)) {
                Column(Modifier.padding(CommonUiDimens.spacingLg), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    Image(painterResource(Res.drawable.logo), null, Modifier.size(64.dp).align(Alignment.CenterHorizontally))
                    Text("Masuk", style = MaterialTheme.typography.headlineSmall)
                    // Key events reach PasswordFocusKeyHandler, built with the password field's
                    // focus requester, before the field handles them.
                    CustomInput(
                        value = usernameState.value,
                        onValueChange = { usernameState.value = it },
                        label = "Username",
                        modifier = Modifier.fillMaxWidth().focusRequester(usernameFocus).testTag("username")
                            .onPreviewKeyEvent(PasswordFocusKeyHandler(passwordFocus))
                    )
                    // PasswordVisualTransformation masks only what is drawn; passwordState holds
                    // the plain text.
                    CustomInput(
                        value = passwordState.value,
                        onValueChange = { passwordState.value = it },
                        label = "Password",
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth().focusRequester(passwordFocus).testTag("password")
                            .onPreviewKeyEvent(
                                LoginSubmitKeyHandler(scope, isProcessingState, repositorySwitcher, sessionManager, this@LoginScreen, navigator,
                                    usernameFocus, passwordState, errorMessageState, usernameState, rememberMeState)
                            )
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(rememberMeState.value, { rememberMeState.value = it })
                        Text("Ingat saya")
                    }
                    // The error line appears only while the message is non-empty, so doLogin hides
                    // it by setting an empty string.
                    if (errorMessageState.value.isNotEmpty()) {
                        Text(errorMessageState.value, color = MaterialTheme.colorScheme.error)
                    }
                    CustomButton("Masuk", { submit() }, Modifier.fillMaxWidth().testTag("login"), isLoading = isProcessingState.value)
                    // The installation id line is left out when id is empty.
                    if (id.isNotEmpty()) Text("ID: $id", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // Runs once after the first composition, when the focus requester is already attached, so
        // the cursor starts in the username field.
        LaunchedEffect(Unit) { usernameFocus.requestFocus() }
    }
}

/**
 * Checks the typed user against the users table; on success fills the session (user, level, rights,
 * company, remembered credentials) and replaces the login with the main screen.
 */
suspend fun doLogin(
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    screen: LoginScreen,
    navigator: Navigator,
    usernameFocus: FocusRequester,
    passwordState: MutableState<String>,
    isProcessingState: MutableState<Boolean>,
    errorMessageState: MutableState<String>,
    usernameState: MutableState<String>,
    rememberMeState: MutableState<Boolean>
) {
    // Only the user name is trimmed; the password is checked and stored exactly as typed.
    val userName = usernameState.value.trim()
    val password = passwordState.value
    // Checks run in order, so with both fields empty only the user name message shows, and no
    // repository call is made.
    when {
        userName.isEmpty() -> errorMessageState.value = "Username tidak boleh kosong"
        password.isEmpty() -> errorMessageState.value = "Password tidak boleh kosong"
        else -> {
            // The busy flag and the cleared error are set before the repository call, so the
            // button shows loading while it runs.
            isProcessingState.value = true
            errorMessageState.value = ""
            // finally resets the busy flag on success, on the early return after a wrong password,
            // and when a repository call throws.
            try {
                val user = repositorySwitcher.userRepository.login(userName, password)
                // A null user means no match: the password is cleared and focus returns to the
                // username field.
                if (user == null) {
                    errorMessageState.value = "Username atau password salah"
                    passwordState.value = ""
                    usernameFocus.requestFocus()
                    return
                }
                sessionManager.setUserId(user.userId)
                sessionManager.setUserName(user.userName)
                sessionManager.setLevel(user.level)
                // A user without a level gets null rights instead of a lookup.
                sessionManager.currentHakAkses = user.level?.let { repositorySwitcher.hakAksesRepository.getByLevel(it) }
                sessionManager.currentPerusahaan = repositorySwitcher.perusahaanRepository.getPerusahaan()
                val remember = rememberMeState.value
                // With remember-me off, the saved name and password are set to null, and the next
                // login form starts empty.
                sessionManager.setRememberMeUser(remember)
                sessionManager.setRememberedUserName(if (remember) userName else null)
                sessionManager.setRememberedPassword(if (remember) password else null)
                // replaceAll empties the navigator stack before pushing MainScreen, so going back
                // cannot return to the login form.
                navigator.replaceAll(MainScreen())
            } finally {
                isProcessingState.value = false
            }
        }
    }
}
