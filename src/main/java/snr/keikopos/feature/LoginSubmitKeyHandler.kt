/*
 * Starts a login coroutine when Enter or numpad Enter goes down and no login is in progress.
 * doLogin gets the same state holders, screen, navigator and username focus requester, so the key
 * handler returns at once while the login runs on the given scope.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

class LoginSubmitKeyHandler(
    private val scope: CoroutineScope,
    private val isProcessingState: MutableState<Boolean>,
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val screen: LoginScreen,
    private val navigator: Navigator,
    private val usernameFocus: FocusRequester,
    private val passwordState: MutableState<String>,
    private val errorMessageState: MutableState<String>,
    private val usernameState: MutableState<String>,
    private val rememberMeState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override operator fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so the KeyUp from the same press cannot start a second login.
        if ((event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) && !isProcessingState.value) {

            // This handler only reads isProcessingState and never sets it; doLogin receives it.
            scope.launch {
                doLogin(
                    repositorySwitcher = repositorySwitcher,
                    sessionManager = sessionManager,
                    screen = screen,
                    navigator = navigator,
                    usernameFocus = usernameFocus,
                    passwordState = passwordState,
                    isProcessingState = isProcessingState,
                    errorMessageState = errorMessageState,
                    usernameState = usernameState,
                    rememberMeState = rememberMeState
                )
            }
            // True marks the Enter press as consumed. Other keys, key-ups and presses made while
            // processing return false and pass on.
            return true
        }
        return false
    }
}
