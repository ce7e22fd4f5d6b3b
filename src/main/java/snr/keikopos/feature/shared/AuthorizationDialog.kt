package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType

data class AuthState(
    val show: Boolean = false,
    val users: List<UserEntity> = emptyList(),
    val selectedUser: UserEntity? = null,
    val passwordInput: String = "",
    val errorMessage: String? = null
)

/** An approver (one of [AuthState.users]) confirms a protected action with their password. */
@Composable
fun AuthorizationDialog(
    authState: AuthState,
    onUserSelected: (UserEntity) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onApprove: () -> Unit,
    onDismiss: () -> Unit
) {
    if (!authState.show) return
    CustomDialog(title = "Otorisasi", onDismiss = onDismiss, confirmText = "Setujui", buttonCount = 2, type = DialogType.WARNING, onConfirm = onApprove) {
        CustomExposedDropdown(
            "User", authState.selectedUser?.userName.orEmpty(), authState.users.map { it.userName },
            { name -> authState.users.firstOrNull { it.userName == name }?.let(onUserSelected) }, Modifier.fillMaxWidth()
        )
        CustomInput(authState.passwordInput, onPasswordChanged, Modifier.fillMaxWidth(), label = "Password", visualTransformation = PasswordVisualTransformation())
        authState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
