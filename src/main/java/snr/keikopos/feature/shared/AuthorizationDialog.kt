package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.PasswordVisualTransformation
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput

/** An approval request: who may approve, who is chosen, the password typed and the last error. */
data class AuthState(
    val show: Boolean = false,
    val users: List<UserEntity> = emptyList(),
    val selectedUser: UserEntity? = null,
    val passwordInput: String = "",
    val errorMessage: String? = null
)

/** Asks an approver for their password; shown while [state] says so. */
@Composable
fun AuthorizationDialog(
    state: AuthState,
    onUserSelected: (UserEntity) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    /**
     * Returning early keeps the dialog out of composition. All of its state lives in the caller's
     * AuthState.
     */
    if (!state.show) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Otorisasi") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomExposedDropdown(
                    label = "User",
                    value = state.selectedUser?.userName ?: "",
                    options = state.users.map { it.userName },
                    onValueChange = { name -> state.users.firstOrNull { it.userName == name }?.let(onUserSelected) }
                )
                // Only the display is masked. onPasswordChange still receives the plain text.
                CustomInput(state.passwordInput, onPasswordChange, label = "Password", visualTransformation = PasswordVisualTransformation())
                // Stays visible until the caller clears errorMessage.
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = { TextButton(onConfirm) { Text("Setujui") } },
        dismissButton = { TextButton(onDismiss) { Text("Batal") } }
    )
}
