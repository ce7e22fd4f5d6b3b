package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.VoidPreviewData

// Scaffold that frames the sale screen: top bar, snackbar host and the transparent body.
@Composable
private fun PenjualanScreenScaffold(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    requestClose: MutableState<Boolean>,
    onBack: () -> Unit,
    discAkhirFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester,
    navigator: Navigator?,
    snackbarHostState: SnackbarHostState,
    currentTipeUsaha: String,
    customerFocusRequester: FocusRequester,
    simpanFocusRequester: FocusRequester,
    cetakFocusRequester: FocusRequester,
    pendingFocusRequester: FocusRequester,
    satuanFocusRequester: FocusRequester,
    hargaFocusRequester: FocusRequester,
    discFocusRequester: FocusRequester,
    showResepSheet: MutableState<Boolean>,
    historyFocusRequester: FocusRequester,
    isDesktop: Boolean,
    showPpobPanel: Boolean,
    kodeFocusRequester: FocusRequester,
    qtyFocusRequester: FocusRequester,
    cardFocusRequester: FocusRequester,
    bankFocusRequester: FocusRequester,
    noKartuFocusRequester: FocusRequester,
    serviceTFV: MutableState<String>,
    showScanner: MutableState<Boolean>,
    showCustomerScanner: MutableState<Boolean>,
) {
    // Note the name swap: discAkhirFocusRequester reaches both top bar and body as
    // discFocusRequester, while this function's discFocusRequester is passed to the body as
    // discItemFocusRequester. Mixing them up sends focus to the wrong discount field.
    Scaffold(
        topBar = {
            penjualanTopBar(
                state            = state,
                viewModel        = viewModel,
                requestClose     = requestClose,
                onBack           = onBack,
                discFocusRequester  = discAkhirFocusRequester,
                cashFocusRequester    = cashFocusRequester,
                hpFocusRequester = noHpFocusRequester,
                navigator        = navigator,
            )
        },
        snackbarHost   = { penjualanSnackbar(snackbarHostState, state) },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        penjualanBody(
            state            = state,
            viewModel        = viewModel,
            tipeUsaha        = currentTipeUsaha,
            navigator        = navigator,
            requestClose     = requestClose,
            onBack           = onBack,
            hpFocusRequester = noHpFocusRequester,
            customerFocusRequester  = customerFocusRequester,
            discFocusRequester   = discAkhirFocusRequester,
            cashFocusRequester      = cashFocusRequester,
            simpanFocusRequester    = simpanFocusRequester,
            cetakFocusRequester     = cetakFocusRequester,
            pendingFocusRequester   = pendingFocusRequester,
            satuanFocusRequester = satuanFocusRequester,
            hargaFocusRequester = hargaFocusRequester,
            discItemFocusRequester = discFocusRequester,
            showResepSheet          = showResepSheet,
            historyFocusRequester = historyFocusRequester,
            isDesktop                 = isDesktop,
            showPpobPanel             = showPpobPanel,
            kodeFocusRequester        = kodeFocusRequester,
            qtyFocusRequester         = qtyFocusRequester,
            cardFocusRequester        = cardFocusRequester,
            bankFocusRequester        = bankFocusRequester,
            noKartuFocusRequester     = noKartuFocusRequester,
            serviceTFV                = serviceTFV,
            showScanner               = showScanner,
            showCustomerScanner   = showCustomerScanner,
            modifier              = Modifier.padding(paddingValues),
        )
    }
}

// =============================================================================
// MULTI ADD BARANG
// =============================================================================
private fun PenjualanScreenAddItems(viewModel: PenjualanViewModel, items: Map<String, String>) {
    // The map is handed over unchanged in one call; an empty map still reaches addMultipleBarangs.
    viewModel.addMultipleBarangs(items)
}

// =============================================================================
// CUSTOMER SHEET CONTENT
// =============================================================================
@Composable
private fun ColumnScope.PenjualanScreenCustomerSheet(viewModel: PenjualanViewModel) {
    // Keyed on viewModel so CustomerScreen keeps the same callback instance across recompositions
    // and gets a new one only if the view model changes.
    val onCustomerClick = remember(viewModel) {
        penjualanScreenCustomerCallback(viewModel)
    }
    CustomerScreen(onCustomerClick, false)
}

// =============================================================================
// VOID DIALOG CONTENT
// =============================================================================
@Composable
private fun PenjualanScreenVoidDialog(
    preview: VoidPreviewData,
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    voidReasonFocusRequester: FocusRequester,
) {
    // Any voidType other than exactly "VOID" is labelled as a draft. The key handler on the reason
    // field is remembered on both state and viewModel, so it is rebuilt whenever the state changes
    // and never reads stale state.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Info transaksi
        Text("${if (preview.voidType == "VOID") "Transaksi" else "Draft"}: ${preview.noTrx}")
        Text("Total: ${formatCurrency(preview.total)}")
        Text("Item: ${preview.totalItem}")
        // isNullOrBlank covers both a missing name and one of only whitespace, so no empty
        // "Customer:" line is shown.
        if (!preview.namaCustomer.isNullOrBlank()) Text("Customer: ${preview.namaCustomer}")
        // The reason input's onValueChange is also remembered on viewModel, so typing does not
        // create a new callback on every keystroke.
        HorizontalDivider()

        // FIELD ALASAN WAJIB
        CustomInput(
            value         = state.voidReason,
            onValueChange = remember(viewModel) { penjualanScreenVoidCallback(viewModel) },
            label         = "Alasan* (min 3 karakter)",
            modifier      = Modifier
                .fillMaxWidth()
                .focusRequester(voidReasonFocusRequester)
                .onPreviewKeyEvent(remember(state, viewModel) { penjualanScreenKeyHandler(state, viewModel) }),
            supportingText = "Alasan pembatalan transaksi (minimal 3 karakter)"
        )
    }
}
