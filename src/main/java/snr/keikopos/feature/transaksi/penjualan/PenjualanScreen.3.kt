package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.transaksi.resep.ResepForm
import snr.keikopos.global.CommonManagedModalBottomSheet
import snr.keikopos.global.CustomIconButton

// This file holds a part of the penjualan screen: small state accessors, the batch
// selection hook, the resep sheet, and the title and back button of the top bar.
// Members of the other parts that this code uses:
// class PenjualanState (noTrx: String, showHistory: Boolean)
// class PenjualanViewModel
// fun PenjualanViewModel.onBatchDialogSelect(noBatch: String, tglExpired: String)
// fun PenjualanViewModel.toggleHistory()
@OptIn(FlowPreview::class, androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun PenjualanScreen(
    viewModel: PenjualanViewModel,
    snackbarHostState: SnackbarHostState,
    windowSizeClass: WindowSizeClass,
    sessionManager: SessionManager,
    onBack: () -> Unit = {},
) {
    // True for Medium and Expanded widths. Compact is false.
    val isWideScreen by rememberUpdatedState(windowSizeClass.widthSizeClass >= WindowWidthSizeClass.Medium)

    val state by viewModel.state.collectAsState()
    val availableObats by viewModel.availableObats.collectAsState()
    val availableCustomers by viewModel.availableCustomers.collectAsState()
    val isLoadingObat by viewModel.isLoadingObat.collectAsState()
    val isLoadingCustomers by viewModel.isLoadingCustomers.collectAsState()
    val activeRegistrations by viewModel.activeRegistrations.collectAsState()
    val isLoadingRegistrations by viewModel.isLoadingRegistrations.collectAsState()
    val obatHistory by viewModel.obatHistory.collectAsState()
    val isLoadingHistory by viewModel.isLoadingHistory.collectAsState()
    val commissionConfigs by viewModel.commissionConfigs.collectAsState()
    val freeDoctorId by viewModel.freeCommissionDoctorId.collectAsState()
    val allowBrowseAuth by sessionManager.allowBrowsePenjualan.collectAsState()
    val userRole by sessionManager.userRole.collectAsState()
    // Browsing is allowed only for a role isAdminRole accepts, or when the session flag is exactly
    // "1", "true" or "2". A null or any other value denies it.
    val canBrowseObat = isAdminRole(userRole) || allowBrowseAuth in listOf("1", "true", "2")
    var showResepSheet by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    var showCustomerScanner by remember { mutableStateOf(false) }

    // State khusus untuk input kode service/nota
    var serviceTFV by remember { mutableStateOf(TextFieldValue(state.noNota)) }
    val focusRequester = remember { FocusRequester() }
    val layoutDirection = LocalLayoutDirection.current
    // Debounce ketikan manual + scrape -> 1 panggilan per servis & pesan
    // 'tersimpan' (hanya Refanta non-slot). SlotA/SlotB auto-paste tetap instant.
    LaunchedEffect(serviceTFV) {
        val mode = state.config?.kodeService
        val jenis = state.config?.jenisObatSlot
        // The delays use the mode and jenis read when this effect starts. A config change only
        // applies after the effect restarts on a new serviceTFV. Cleared text is sent at once. A
        // set jenisObatSlot always wins over the Refanta 750 ms delay. Any other mode waits 400
        // ms.
        snapshotFlow { serviceTFV.text }
            .debounce { typed ->
                if (typed.isEmpty()) 0L
                else when {
                    jenis != null -> 0L                                       // SlotA/SlotB: instant
                    mode?.equals("Refanta", ignoreCase = true) == true -> 750L // Refanta non-slot: diamkan lalu 1x sync
                    else -> 400L
                }
            }
            .distinctUntilChanged()
            .collectLatest { raw -> viewModel.onNoNotaChanged(raw) }
    }

    val onBatchSelect: (String, String) -> Unit = { noBatch, tglExpired ->
        viewModel.onBatchDialogSelect(noBatch, tglExpired)
    }

    Column(Modifier.fillMaxSize()) {
        PenjualanTitle(state)
    }
}
