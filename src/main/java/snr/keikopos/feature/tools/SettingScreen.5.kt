package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ToastLevel

/**
 * Layar Pengaturan.
 */
class SettingScreen : Screen {

    /**
     * The scope, toast level and snackbar host come from the caller rather than being created
     * here.
     */
    @Composable
    private fun ContentWithBackCloudMigrationSettings(
        scope: CoroutineScope,
        settingScreen: SettingScreen,
        toastLevel: MutableState<ToastLevel>,
        snackbarHostState: SnackbarHostState
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Starts false and lives only while this section stays in composition. The same state
            // object drives the button's loading indicator and is handed to the upload call.
            val isUploading = remember { mutableStateOf(false) }

            Text(
                text = "Migrasi ke Cloud",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "Fitur ini mengunggah database lokal Anda ke Cloud VPS untuk sinkronisasi antar perangkat.",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(vertical = 4.dp)
            )

            CustomOutlinedButton(
                text = "Upload Database ke Cloud",
                leadingIcon = Icons.Default.CloudUpload,
                modifier = Modifier.padding(vertical = 8.dp),
                isLoading = isUploading.value,
                semanticsDescription = "Unggah database lokal ke server cloud",
                onClick = {
                    scope.launch {
                        // Runs in the caller's scope, so the click handler returns at once. The
                        // upload call receives that same scope along with the toast level and
                        // snackbar host passed into this function.
                        cloudMigrationUpload(settingScreen, isUploading, scope, toastLevel, snackbarHostState)
                    }
                }
            )

            Spacer(modifier = Modifier.height(16.dp))
        }
    }

}
