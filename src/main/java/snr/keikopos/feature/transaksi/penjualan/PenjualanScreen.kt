/*
 * Renders the point-of-sale screen for a sale and sends each user action to PenjualanViewModel,
 * whose state decides what is drawn. PenjualanScreen owns the focus requesters, the scanner and
 * recipe-sheet flags and the service text, and passes them down through PenjualanScreenScaffold
 * and PenjualanContent to PenjualanLandscapeContent, which lays out the header, the input column,
 * the cart and the summary. PenjualanDialogs draws the sheets, dialogs and state-driven effects
 * from the same state. Focus moves when the view model sets a FocusTarget: an effect turns it into
 * requestFocus and then hands it back. Back, Escape and the top-bar button close in one order: the
 * history list first, then the parent's requestClose flag, then onBack.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.feature.transaksi.resep.ResepForm
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import kotlinx.coroutines.delay
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.compose.runtime.snapshotFlow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import kotlin.time.Duration.Companion.milliseconds
import snr.keikopos.LocalSessionManager
import snr.keikopos.getPlatform
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.AuthorizationDialog
import snr.keikopos.feature.shared.UnitListSheet
import snr.keikopos.feature.shared.VarianListSheet
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.batch.BatchDialog
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.PenjualanState.FocusTarget
import snr.keikopos.feature.transaksi.penjualan.ui.ChangeModal
import snr.keikopos.feature.transaksi.penjualan.ui.EditItemModal
import snr.keikopos.feature.transaksi.penjualan.ui.FindBarangModal
import snr.keikopos.feature.transaksi.penjualan.ui.FindCustomerModal
import snr.keikopos.feature.transaksi.penjualan.ui.FindMopulPriceModal
import snr.keikopos.feature.transaksi.penjualan.ui.MopulPostpaidDetailModal
import snr.keikopos.feature.transaksi.penjualan.ui.MopulPostpaidListModal
import snr.keikopos.feature.transaksi.penjualan.ui.MopulPrepaidListModal
import snr.keikopos.feature.transaksi.penjualan.ui.PendingListModal
import snr.keikopos.feature.transaksi.penjualan.ui.PendingSaveConfirmModal
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonManagedModalBottomSheet
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatGroupedNumber
import snr.keikopos.global.formatInputNumber
import snr.keikopos.util.BackHandler
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.hardware.ReceiptService
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanLandscapeActions
import androidx.compose.foundation.focusable
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanHistoryList
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput

// Remembers the sales view model for the current repository switcher and session manager.
@Composable
fun rememberPenjualanViewModel(): PenjualanViewModel {
    // Both locals come from composition locals, so a screen placed under different providers gets
    // its own view model.
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // The remember keys make a new view model, with a fresh ReceiptService, only when the
    // repository switcher or the session manager changes; recompositions otherwise reuse the same
    // instance and its state.
    return remember(repositorySwitcher, sessionManager) { PenjualanViewModel(repositorySwitcher, sessionManager, ReceiptService()) }
}


/**
 * Entry point of the sale screen. When requestClose is given, back and Escape only set that flag,
 * and PenjualanDialogs clears it and calls onCloseCompleted. onCartChanged reports to the caller
 * whether the cart holds anything.
 */
@OptIn(ExperimentalMaterial3Api::class, FlowPreview::class)
@Composable
fun PenjualanScreen(
    onBack: () -> Unit,
    viewModel: PenjualanViewModel = rememberPenjualanViewModel(),
    onCartChanged: (Boolean) -> Unit = {},
    requestClose: MutableState<Boolean>? = null,
    onCloseCompleted: (() -> Unit)? = null
) {
    // The state is read once per composition; the lambdas below capture this value, so anything
    // that must see later changes is keyed on the state or reads viewModel.state again.
    val state = viewModel.state
    // Keyed on the item count, so it fires on every size change and not only on the
    // empty/non-empty edge: going from 0 to 1 reports true, from 1 to 2 reports true again, and
    // from 2 to 0 reports false.
    LaunchedEffect(state.cartItems.size) {
        onCartChanged(state.cartItems.isNotEmpty())
    }
    val isWideScreen by AppState.isWideScreenState()
    // Worked out once per composition lifetime; a platform name holding "desktop" or "java" in any
    // case, such as "Java 17", counts as desktop.
    val isDesktop = remember { 
        val platformName = getPlatform().name.lowercase()
        platformName.contains("desktop") || platformName.contains("java")
    }
    // One host shared by the scaffold's snackbar, the recipe form and the toast effect in
    // PenjualanDialogs, so every message shows in the same place.
    val snackbarHostState = remember { SnackbarHostState() }

    // Back handling for POS context
    BackHandler(
        enabled = true,
        onBack = {
            if (state.showHistory) {
                // An open history list takes the back press first, so back returns to sale entry
                // rather than leaving the screen.
                viewModel.toggleHistory()
            } else if (requestClose != null) {
                // With a parent-supplied flag, closing is handed to the parent through
                // requestClose; the close-request effect in PenjualanDialogs then resets it and
                // calls onCloseCompleted.
                requestClose.value = true
            } else {
                onBack()
            }
        }
    )

    // Focus Requesters for high-speed navigation
    val kodeFocusRequester = remember { FocusRequester() }
    // Each requester is remembered once, so its identity stays stable across recompositions; later
    // remember blocks and lambdas can capture them without listing them as keys.
    val qtyFocusRequester = remember { FocusRequester() }
    val hargaFocusRequester = remember { FocusRequester() }
    val discFocusRequester = remember { FocusRequester() }
    val satuanFocusRequester = remember { FocusRequester() }
    val cashFocusRequester = remember { FocusRequester() }
    val customerFocusRequester = remember { FocusRequester() }
    val discAkhirFocusRequester = remember { FocusRequester() }
    val noHpFocusRequester = remember { FocusRequester() }
    val cardFocusRequester = remember { FocusRequester() }
    val bankFocusRequester = remember { FocusRequester() }
    val noKartuFocusRequester = remember { FocusRequester() }
    val simpanFocusRequester = remember { FocusRequester() }
    val cetakFocusRequester = remember { FocusRequester() }
    val pendingFocusRequester = remember { FocusRequester() }
    // Passed to PenjualanDialogs for the change modal and focused by the change-modal effect
    // below.
    val dialogFocusRequester = remember { FocusRequester() }
    // Attached to the history list's modifier only while the history list is shown, which is why
    // the History focus target catches IllegalStateException.
    val historyFocusRequester = remember { FocusRequester() }
    // Each flag is kept as a MutableState object as well as a delegated var, so child composables
    // and the helpers at the end can write the same state this screen reads.
    val showResepSheetState = remember { mutableStateOf(false) }
    var showResepSheet by showResepSheetState
    val showScannerState = remember { mutableStateOf(false) }
    var showScanner by showScannerState
    val showCustomerScannerState = remember { mutableStateOf(false) }
    var showCustomerScanner by showCustomerScannerState
    // Cursor-safe service TextFieldValue
    val serviceTFVState = remember { mutableStateOf(TextFieldValue(state.noNota)) }
    var serviceTFV by serviceTFVState
    // Pushes view-model changes of selectedService back into the field.
    androidx.compose.runtime.LaunchedEffect(state.selectedService) {
        // Replacing the value only when the text differs keeps the cursor where the user left it
        // when the view model echoes the same text. If the view model sets "XYZ" while the field
        // shows "AB", the field becomes "XYZ" with the cursor after its third character.
        if (serviceTFV.text != state.selectedService) {
            serviceTFV = TextFieldValue(
                state.selectedService,
                androidx.compose.ui.text.TextRange(state.selectedService.length)
            )
        }
    }
    // Debounce ketikan manual -> 1 panggilan per servis: cleared text goes at once, typed text
    // once typing has paused for 400 ms.
    LaunchedEffect(serviceTFV) {
        // The effect is keyed on the whole TextFieldValue, so each edit (a cursor move included)
        // restarts it and cancels the pending wait; collectLatest also cancels a running
        // onNoNotaChanged call when a newer text arrives.
        snapshotFlow { serviceTFV.text }
            .debounce { typed ->
                if (typed.isEmpty()) 0L
                else 400L
            }
            .distinctUntilChanged()
            .collectLatest { raw -> viewModel.onNoNotaChanged(raw) }
    }

    // Initial focus on the code field when a hardware keyboard is present
    LaunchedEffect(Unit) { 
        if (AppState.isHardwareKeyboardAvailable) {
            // Only sets the target; the focus effect below turns it into requestFocus.
            viewModel.updateFocusTarget(FocusTarget.Kode)
        }
    }

    // Change modal focus
    LaunchedEffect(state.showChangeModal) {
        if (state.showChangeModal) {
            // The wait gives the modal a moment to compose and attach dialogFocusRequester, since
            // requestFocus on an unattached requester throws.
            delay(100.milliseconds)
            dialogFocusRequester.requestFocus()
        }
    }

    // High-speed Focus Management Logic
    LaunchedEffect(state.focusRequesterTarget) {
        // Without a hardware keyboard no field is focused, yet the target is still handed back
        // below, so a request made on a touch device is dropped rather than kept for later.
        if (AppState.isHardwareKeyboardAvailable) {
            when (state.focusRequesterTarget) {
                // Each FocusTarget maps to exactly one requester; targets not listed, None among
                // them, fall through to the empty else branch.
                FocusTarget.Kode -> kodeFocusRequester.requestFocus()
                FocusTarget.Qty -> qtyFocusRequester.requestFocus()
                FocusTarget.Harga -> hargaFocusRequester.requestFocus()
                FocusTarget.Disc -> discFocusRequester.requestFocus()
                FocusTarget.Satuan -> satuanFocusRequester.requestFocus()
                FocusTarget.Cash -> cashFocusRequester.requestFocus()
                FocusTarget.Card -> cardFocusRequester.requestFocus()
                FocusTarget.Bank -> bankFocusRequester.requestFocus()
                FocusTarget.NoKartu -> noKartuFocusRequester.requestFocus()
                FocusTarget.Customer -> customerFocusRequester.requestFocus()
                FocusTarget.DiscAkhir -> discAkhirFocusRequester.requestFocus()
                FocusTarget.NoHp -> noHpFocusRequester.requestFocus()
                FocusTarget.Simpan -> simpanFocusRequester.requestFocus()
                FocusTarget.Cetak -> cetakFocusRequester.requestFocus()
                FocusTarget.Pending -> pendingFocusRequester.requestFocus()
                FocusTarget.History -> {
                    // Wait 100 ms before focusing the history search field
                    delay(100.milliseconds)
                    // Nothing attaches it until the history list joins; a miss is ignored.
                    try { historyFocusRequester.requestFocus() } catch (_: IllegalStateException) {}
                }
                else -> {}
            }
        }
        // The effect reruns only when focusRequesterTarget changes, so every non-None target is
        // handed back after it is handled; None itself is never handed back.
        if (state.focusRequesterTarget != FocusTarget.None) {
            viewModel.consumeFocus()
        }
    }

    // navigator can be null outside a Voyager navigator, so every push below goes through a safe
    // call.
    val navigator = LocalNavigator.current
    val sessionManager = LocalSessionManager.current
    // A session with no current company gives a null business type, which PenjualanScreenScaffold
    // receives as an empty string.
    val currentPerusahaan = sessionManager.getCurrentPerusahaan()
    val currentTipeUsaha = currentPerusahaan?.tipeUsaha
    // Read from the SessionManager singleton rather than the local session manager; the PPOB panel
    // shows only when iakApiKey holds non-blank text.
    val showPpobPanel = !SessionManager.getInstance().iakApiKey.isNullOrBlank()

    // Recipe sheet
    if (showResepSheet) {
        // Only the APOTEK, MANUFAKTUR and RETAIL business types go through the recipe-details step
        // first; the match is exact and case-sensitive.
        val showRecipe = currentTipeUsaha in listOf("APOTEK", "MANUFAKTUR", "RETAIL")
        // Once the recipe is saved (or for other business types), the sheet takes its drugs.
        if (!showRecipe || state.recipe?.saved == true) {
        // Reached for other business types, or once the recipe has been saved, so the sheet shows
        // ResepForm for adding the lines.
        CommonManagedModalBottomSheet(onDismissRequest = { showResepSheet = false }) {
            ResepForm(
                { showResepSheet = false },
                { details ->
                    // The resep lines are applied to the transaction before the sheet closes.
                    viewModel.applyResepDetails(details)
                    // The sheet closes only after applyResepDetails has been called, so the lines
                    // are in the sale before the sheet leaves composition.
                    showResepSheet = false
                },
                snackbarHostState
            )
        }
        } else {
            // First step for recipe-capable business types: the recipe details, shown fully
            // expanded because partial expansion is skipped.
            CommonManagedModalBottomSheet(
                isVisible = true,
                onDismissRequest = { showResepSheet = false },
                sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ) {
                // The form is filled from the sale state; a missing rekamMedis is passed as an
                // empty string.
                RecipeDetailsInput(
                    generatedReceiptNumber = state.generatedReceiptNumber,
                    resep  = state.recipe,
                    medics = state.medics,
                    nakes = state.nakes,
                    paymentMethod = state.paymentMethod,
                    nomorRM = state.rekamMedis ?: "",
                    showOnlyEditFields = false,
                    namaResep = "Pengguna",
                    onResepChange = { },
                    localPendaftaranId = state.localPendaftaranId,
                    currentUserId = state.currentUserId,
                    cabangId = sessionManager.aktifCabangId,
                    onSaveClick = { data ->
                        viewModel.updateRecipeData(data)
                        showResepSheet = false
                        viewModel.updateRecipeData(data.copy(saved = true))
                    },
                    onCloseClick = {
                        showResepSheet = false
                    }
                )
            }
        }
    }

    // onPreviewKeyEvent sees key events before the focused child does, so Escape closes the
    // history list or the screen even while a text field holds focus.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.Escape) {
                    if (state.showHistory) {
                        viewModel.toggleHistory()
                    } else if (requestClose != null) {
                        requestClose.value = true
                    } else {
                        onBack()
                    }
                    // Returning true consumes Escape; every other key and every key-up returns
                    // false and passes on to the children.
                    true
                } else false
            },
        contentAlignment = Alignment.TopStart
    ) {
        CommonGradientBackground(
            modifier = Modifier.fillMaxSize()
        ) {
            // Hands the focus requesters, flags and service text down to the scaffold.
            PenjualanScreenScaffold(
                state, viewModel, requestClose, onBack, discAkhirFocusRequester, cashFocusRequester, noHpFocusRequester, navigator,
                snackbarHostState, currentTipeUsaha.orEmpty(), customerFocusRequester, simpanFocusRequester, cetakFocusRequester,
                pendingFocusRequester, satuanFocusRequester, hargaFocusRequester, discFocusRequester, showResepSheetState,
                historyFocusRequester, isDesktop, showPpobPanel, kodeFocusRequester, qtyFocusRequester, cardFocusRequester,
                bankFocusRequester, noKartuFocusRequester, serviceTFVState, showScannerState, showCustomerScannerState
            )
        } // end CommonGradientBackground
        // While hasResepRacik is set, this overlay covers the sale. The only way
        // out is BACK, which calls acknowledgeResepRacik.
        if (state.hasResepRacik) {
            // The overlay is drawn after the background inside the same Box, so it sits above the
            // whole sale and dims it with 50% black.
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).padding(16.dp), contentAlignment = Alignment.Center) {
                Surface(shape = MaterialTheme.shapes.extraLarge, tonalElevation = 8.dp, color = MaterialTheme.colorScheme.surface) {
                    Column(Modifier.padding(32.dp).widthIn(max = 400.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Outlined.Warning, null, Modifier.size(64.dp), tint = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(16.dp))
                        Text("Peringatan Resep", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                        Text("Terdapat Resep Racik pada Nota ini. Tolong bawa ke atas untuk diproses.", textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 8.dp))
                        Spacer(Modifier.height(24.dp))
                        // acknowledgeResepRacik is the overlay's only action.
                        Button(
                            onClick = { viewModel.acknowledgeResepRacik() },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("BACK") }
                    }
                }
            }
        }
    }

    // Barcode Scanner Dialogs
    if (showScanner) {
        // A scanned code goes to onBarcodeScanned first; the dialog closes after that call
        // returns.
        ScannerDialog(
            onDismiss = { showScanner = false },
            onBarcodeScanned = { 
                viewModel.onBarcodeScanned(it)
                showScanner = false
            }
        )
    }
    
    // A second scanner instance for customer cards, kept apart so a customer scan is never read as
    // an item code.
    if (showCustomerScanner) {
        ScannerDialog(
            onDismiss = { showCustomerScanner = false },
            onBarcodeScanned = {
                viewModel.onCustomerBarcodeScanned(it)
                showCustomerScanner = false
            }
        )
    }

    // Composed after the main Box and the scanners, so the dialogs draw above them; the shared
    // snackbar host and the change-modal requester come from this screen.
    PenjualanDialogs(viewModel, onBack, snackbarHostState, requestClose, onCloseCompleted, dialogFocusRequester)

}

/** The sale's sheets, dialogs and state effects, shared by the wide screen and the narrow one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PenjualanDialogs(
    viewModel: PenjualanViewModel,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
    requestClose: MutableState<Boolean>? = null,
    onCloseCompleted: (() -> Unit)? = null,
    dialogFocusRequester: FocusRequester = remember { FocusRequester() }
) {
    // Reads the same view-model state as the screen, so every sheet and dialog here opens and
    // closes only through view-model flags.
    val state = viewModel.state
    val isWideScreen by AppState.isWideScreenState()
    val navigator = LocalNavigator.current
    val sessionManager = LocalSessionManager.current
    // Used only by the add-customer sheet; skipping partial expansion opens it fully.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Keyed on the message: a new text while a snackbar is up restarts the effect, and cancelling
    // showSnackbar dismisses the one on screen.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            // consumeToast runs only after showSnackbar returns, that is, once the snackbar is
            // dismissed or times out.
            viewModel.consumeToast()
        }
    }

    // Items paid on the PPOB screen pushed from here come back as sale lines.
    LaunchedEffect(viewModel, navigator) {
        // Keyed on the view model and the navigator, so the loop starts again if either changes;
        // each item that Mopul.terbayar yields becomes a sale line through tambahMopul.
        for (item in Mopul.terbayar(navigator)) viewModel.tambahMopul(item)
    }

    // Auto-fill Cash with Total Bayar whenever it changes (not for card payment)
    LaunchedEffect(state.totalBayar) {
        // For cash payment, each change of totalBayar overwrites what was typed into the cash
        // field with the total, run through formatDecimal and then formatInputNumber; card payment
        // leaves the cash field alone.
        if (!state.isCardPayment) {
            viewModel.onCashInputChange(formatInputNumber(formatDecimal(state.totalBayar)))
        }
    }


    // The dialog is always composed and shown through isVisible; isSaving is fixed to false here,
    // and the chosen batch number and expiry go to confirmAddToCart.
    BatchDialog(
        isVisible = state.showBatchDialog,
        isSaving = false,
        initialNoBatch = state.batchDialogNoBatch,
        initialTglExpired = state.batchDialogTglExpired,
        availableBatches = state.batchDialogAvailable,
        onConfirm = { noBatch, tglExpired ->
            viewModel.confirmAddToCart(noBatch, tglExpired)
        },
        onDismiss = { viewModel.closeBatchDialog() }
    )

    // Shown with the last computed change; closing goes through closeChangeModal so the flag and
    // the focus effect in PenjualanScreen stay in step.
    if (state.showChangeModal) {
        ChangeModal(
            true,
            { viewModel.closeChangeModal() },
            state.lastChange,
            dialogFocusRequester
        )
    }

    // Passes state.isSaving, so the modal can show that the pending save is still running.
    PendingSaveConfirmModal(
        state.isPendingSaveVisible,
        { viewModel.confirmPendingSave() },
        { viewModel.closePendingSave() },
        state.isSaving
    )

    // With multiSelect on, picking several items sends a map to addMultipleBarangs, whose entries
    // pair a v_BarangModel with a Double; a single pick goes to onBarangSelectedFromModal.
    FindBarangModal(
        visible = state.isFindBarangVisible,
        currentLokasi = state.selectedLokasi,
        onClose = { viewModel.closeFindBarang() },
        onSelect = { viewModel.onBarangSelectedFromModal(it) },
        multiSelect = true,
        onMultiSelect = { PenjualanScreenAddItems(viewModel, it) }
    )

    // Customer search modal
    FindCustomerModal(
        visible = state.isFindCustomerVisible,
        onClose = { viewModel.closeFindCustomer() },
        onSelect = { viewModel.addSelectedCustomer(it) }
    )

    // Add new customer
    if (state.isAddCustomerVisible) {
        // On a wide screen the sheet takes half the width; dismissing it and cancelling inside it
        // both call closeAddCustomer.
        CommonResponsiveSheet(
            isVisible = true,
            onDismissRequest = viewModel::closeAddCustomer,
            sheetState = sheetState,
            isWideScreen = isWideScreen,
            widthFraction = 0.5f
        ) {
            // saveNewCustomer gets what the modal confirms; whether the sheet closes is left to
            // the view model.
            AddCustomerModal(
                onDismiss = viewModel::closeAddCustomer,
                onConfirm = { viewModel.saveNewCustomer(it) }
            )
        }
    }

    // Mopul price search
    FindMopulPriceModal(
        isVisible = state.isFindMopulVisible,
        onDismiss = { viewModel.closeFindMopul() },
        onConfirm = { viewModel.onMopulSelectedFromModal(it) }
    )

    // The list modal shows a loading state while isFetchingPrepaidList is true; tapping the
    // backdrop closes it.
    MopulPrepaidListModal(
        isVisible = state.isPrepaidListVisible,
        items = state.prepaidList,
        onItemSelected = { item -> viewModel.selectPrepaidItem(item) },
        onBackdropClick = { viewModel.closePrepaidList() },
        isLoading = state.isFetchingPrepaidList
    )

    // The postpaid flow runs list, then detail, then status check or payment, each step driven by
    // its own view-model flag.
    MopulPostpaidListModal(
        isVisible = state.isPostpaidListVisible,
        items = state.postpaidList,
        onItemSelected = { viewModel.onPostpaidSelected(it) },
        onCloseClicked = { viewModel.closePostpaidList() },
        isLoading = state.isFetchingPostpaidList
    )

    // Status check and payment both receive the shown item; isMopulProcessing shows progress while
    // either runs.
    MopulPostpaidDetailModal(
        isVisible = state.isPostpaidDetailVisible,
        item = state.selectedPostpaidItem,
        onCheckStatusClicked = { viewModel.checkPostpaidStatus(it) },
        onPayClicked = { viewModel.payPostpaid(it) },
        onCloseClicked = { viewModel.closePostpaidDetail() },
        isLoading = state.isMopulProcessing
    )

    // Pending / history list
    PendingListModal(
        isVisible = state.isPendingVisible,
        list = state.pendingList,
        onItemSelect = { viewModel.applyPending(it) },
        onDismiss = { viewModel.closePendingList() },
        historySourceIsServer = state.historySourceIsServer,
        selectedDateFilter = state.historyDateFilter,
        dateOptions = state.historyDateOptions,
        onDateChange = viewModel::onHistoryDateFilterChange,
        startDate = state.historyStartDate,
        endDate = state.historyEndDate,
        onStartDateChange = viewModel::onHistoryStartDateChange,
        onEndDateChange = viewModel::onHistoryEndDateChange,
        searchQuery = state.historySearchQuery,
        onSearchChange = viewModel::onHistorySearchQueryChange,
        selectedSearchCategory = state.historySearchCategory,
        onSearchCategoryChange = viewModel::onHistorySearchCategoryChange,
        searchCategories = state.historySearchCategories
    )

    // Handles a cancel confirmation raised together with a pending cash-in or cash-out navigation,
    // so that dialog never shows (the dialog branch below needs pendingKasNavigation to be null).
    LaunchedEffect(state.isConfirmCancelVisible, state.pendingKasNavigation) {
        // Reads viewModel.state rather than the captured state, so the checks made after
        // closeConfirmCancel see the current values.
        if (viewModel.state.isConfirmCancelVisible && viewModel.state.pendingKasNavigation != null) {
            viewModel.closeConfirmCancel()
            // A non-empty cart must be voided with a reason first; navigation then follows from
            // the effect that waits for the void dialog to close.
            if (viewModel.state.cartItems.isNotEmpty()) {
                viewModel.showVoidReason()
            } else {
                // The navigation target is taken and cleared in one call; any value other than the
                // two known strings pushes nothing.
                when (viewModel.consumePendingKasNavigation()) {
                    "kas_keluar" -> navigator?.push(KasKeluarFullScreenBinding())
                    "kas_masuk" -> navigator?.push(KasMasukFullScreenBinding())
                }
            }
        }
    }
    // The plain cancel dialog is shown only when no cash navigation is waiting; that case is
    // handled by the effect above.
    if (state.isConfirmCancelVisible && state.pendingKasNavigation == null) {
        // An empty cart is simply reset; a cart with items must go through the void log.
        if (state.cartItems.isEmpty()) {
            // Confirming resets the sale and closes the dialog, and leaves the screen only if the
            // request asked to close; both other buttons just close.
            CustomDialog(
                title = "Konfirmasi Batal",
                message = "Batalkan Transaksi ini?",
                confirmText = "Ya",
                dismissText = "Tidak",
                neutralText = "Tutup",
                type = DialogType.QUESTION,
                onConfirm = { 
                    viewModel.resetTransaction()
                    viewModel.closeConfirmCancel() 
                    if (state.confirmCancelShouldClose) onBack()
                },
                onDismiss = { viewModel.closeConfirmCancel() },
                onNeutral = { viewModel.closeConfirmCancel() }
            )
        } else {
            // The amount shown treats a null subTotal as zero: items with subTotal 10000, null and
            // 5000 show as 3 items totalling 15000. Confirming opens the void-reason dialog rather
            // than resetting.
            CustomDialog(
                title = "Batalkan Transaksi?",
                message = "Cart berisi ${state.cartItems.size} item (${formatCurrency(state.cartItems.sumOf { it.subTotal ?: 0.0 })}). Transaksi ini akan tercatat sebagai void log.",
                confirmText = "Ya, Catat Void",
                dismissText = "Kembali",
                neutralText = "Tutup",
                type = DialogType.QUESTION,
                onConfirm = { viewModel.closeConfirmCancel(); viewModel.showVoidReason() },
                onDismiss = { viewModel.closeConfirmCancel() },
                onNeutral = { viewModel.closeConfirmCancel() }
            )
        }
    }

    // Three answers: Yes settles the rest by card, Lanjut Simpan saves as is, Batal backs out;
    // each maps to its own view-model handler.
    if (state.showUnderpaidConfirmation) {
        CustomDialog(
            title = "Kurang Bayar",
            message = "Jumlah Bayar kurang dari Total. Bayar sisanya dengan kartu?",
            confirmText = "Ya",
            dismissText = "Lanjut Simpan",
            neutralText = "Batal",
            type = DialogType.QUESTION,
            onConfirm = { viewModel.handleUnderpaidYes() },
            onDismiss = { viewModel.handleUnderpaidNo() },
            onNeutral = { viewModel.handleUnderpaidCancel() }
        )
    }

    if (state.showUpgradeDialog) {
        // A fallback text is used when the view model sets no message.
        val message = state.upgradeMessage ?: "Batas paket tercapai untuk paket Anda."
        // Upgrade tries to push SettingScreen, swallows any exception from the push, and clears
        // the dialog whether or not the push worked.
        CustomDialog(
            title = "Batas Paket Tercapai",
            message = message,
            confirmText = "Upgrade",
            dismissText = "Tutup",
            neutralText = "Batal",
            onConfirm = {
                try { navigator?.push(SettingScreen()) } catch (_: Exception) { }
                viewModel.clearUpgradeDialog()
            },
            onDismiss = { viewModel.clearUpgradeDialog() },
            onNeutral = { viewModel.clearUpgradeDialog() }
        )
    }

    // Edit cart item
    val editVarianName = state.cartItems.getOrNull(state.editItemIndex)?.varianId?.let { vId ->
        state.editVarianList.find { it.id == vId }?.let { v ->
            buildString {
                // The label is the edited item's variant, found by id in editVarianList, as nilai1
                // followed by " / nilai2" when nilai2 is set: "Merah" and "XL" give "Merah / XL",
                // and a null nilai1 with "XL" gives " / XL". No variant, or no match, gives an
                // empty label.
                append(v.nilai1 ?: "")
                if (v.nilai2 != null) append(" / ${v.nilai2}")
            }
        }
    } ?: ""
    // getOrNull covers an editItemIndex outside the cart, such as -1 while nothing is being
    // edited, by passing a null item.
    EditItemModal(
        visible = state.isEditItemVisible,
        item = state.cartItems.getOrNull(state.editItemIndex),
        qtyValue = state.editQtyInput,
        hargaValue = state.editHargaInput,
        discountValue = state.editDiscountInput,
        varianLabel = editVarianName,
        satuanValue = state.editSatuanInput,
        lokasiValue = state.editLokasiInput,
        autoDisc = state.autoDisc,
        availableSatuans = state.availableSatuan.mapNotNull { it.satuan },
        availableLokasis = state.availableLokasi,
        onQtyChange = { viewModel.onEditQtyChange(it) },
        onHargaChange = { viewModel.onEditHargaChange(it) },
        onDiscountChange = { viewModel.onEditDiscountChange(it) },
        onSatuanChange = { viewModel.onEditSatuanChange(it) },
        onLokasiChange = { viewModel.onEditLokasiChange(it) },
        onVarianClick = { viewModel.openEditItemVarian(state.editItemIndex) },
        onSave = { viewModel.saveEditItem() },
        onClose = { viewModel.closeEditItem() }
    )

    // Confirm links the typed plate number; tapping a listed option links that option at once
    // without pressing Tautkan.
    if (state.isFindKendaraanVisible) {
        CustomDialog(
            title = "Kendaraan",
            confirmText = "Tautkan",
            dismissText = "Batal",
            buttonCount = 2,
            onConfirm = { viewModel.onKendaraanSelected(state.kendaraanQuery) },
            onDismiss = { viewModel.closeFindKendaraan() }
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 16.dp)) {
                // Each keystroke goes through onKendaraanQueryChange, which also feeds
                // kendaraanOptions.
                CustomInput(state.kendaraanQuery, viewModel::onKendaraanQueryChange, Modifier.fillMaxWidth(), label = "No. Polisi")
                state.kendaraanOptions.forEach { Text(it, Modifier.fillMaxWidth().clickable { viewModel.onKendaraanSelected(it) }.padding(8.dp)) }
            }
        }
    }

    // The message uses the recipe name, or an empty string when there is no recipe.
    if (state.showHapusResepConfirm) {
        CustomDialog(
            title = "Hapus Resep",
            message = "Hapus resep ${state.recipe?.namaResep.orEmpty()} dari transaksi ini?",
            confirmText = "Hapus",
            dismissText = "Batal",
            buttonCount = 2,
            type = DialogType.WARNING,
            onConfirm = { viewModel.hapusResep() },
            onDismiss = { viewModel.closeHapusResepConfirmation() }
        )
    }

    // Authorization Dialog
    AuthorizationDialog(
        state = state.authState,
        onUserSelected = { viewModel.onAuthUserSelected(it) },
        onPasswordChange = { viewModel.onAuthPasswordChange(it) },
        onConfirm = { viewModel.confirmAuth() },
        onDismiss = { viewModel.closeAuth() }
    )

    // Remembered outside the dialog's condition, so the same requester is kept whether or not the
    // dialog is showing.
    val voidReasonFocusRequester = remember { FocusRequester() }

    // Void reason dialog
    if (state.showVoidReasonDialog) {
        // The dialog needs a preview; with showVoidReasonDialog set and no preview, only the focus
        // effect runs and nothing is drawn.
        val preview = state.voidPreview
        androidx.compose.runtime.LaunchedEffect(state.showVoidReasonDialog) {
            if (state.showVoidReasonDialog) {
                // requestFocus throws while the field is not yet attached; the exception is
                // swallowed so a missed focus cannot crash the screen.
                try { voidReasonFocusRequester.requestFocus() } catch (_: Exception) {}
            }
        }
        if (preview != null) {
            // voidType "VOID" gives "Alasan Pembatalan"; any other type gives "Alasan Pembatalan
            // Draft".
            val title = "Alasan ${if (preview.voidType == "VOID") "Pembatalan" else "Pembatalan Draft"}"
            // The label switches above 200,000: a total of 250,000 shows "Lanjut Verifikasi",
            // while exactly 200,000 shows "Ya, Batalkan". Both buttons call confirmVoid.
            val confirmAction = if (preview.total > 200_000.0) "Lanjut Verifikasi" else "Ya, Batalkan"
            CustomDialog(
                title = title,
                confirmText = confirmAction,
                dismissText = "Kembali",
                buttonCount = 2,
                type = DialogType.WARNING,
                onConfirm = { viewModel.confirmVoid() },
                onDismiss = { viewModel.closeVoidReason() }
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.padding(horizontal = 16.dp)
                ) {
                    // Info kecil tentang transaksi yang akan dibatalkan
                    Text(
                        "Nomor: ${preview.nomorNota}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        "Total: ${formatCurrency(preview.total)}  •  ${preview.itemCount} item",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The customer line appears only when namaCustomer has non-blank text.
                    if (!preview.namaCustomer.isNullOrBlank()) Text("Customer: ${preview.namaCustomer}")
                    // The reason input's onValueChange is also remembered on viewModel, so typing does not
                    // create a new callback on every keystroke.
                    // Field alasan (wajib)
                    androidx.compose.material3.OutlinedTextField(
                        value = state.voidReasonInput,
                        onValueChange = remember(viewModel) { voidReasonChangeCallback(viewModel) },
                        label = { Text("Alasan") },
                        modifier      = Modifier
                            .fillMaxWidth()
                            .focusRequester(voidReasonFocusRequester)
                            .onPreviewKeyEvent(remember(state, viewModel) { voidReasonKeyHandler(state, viewModel) }),
                        singleLine = true,
                        isError = state.voidErrorMessage.contains("Alasan", ignoreCase = true)
                    )
                    // Checkbox restore stok (hanya untuk VOID, bukan void_local_draft)
                    if (preview.voidType == "VOID") {
                        // Restoring stock is offered only for voidType "VOID"; the whole row
                        // toggles the flag, as does the checkbox itself.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().clickable { viewModel.onVoidRestoreStockChange(!state.voidRestoreStockChecked) }
                        ) {
                            androidx.compose.material3.Checkbox(
                                checked = state.voidRestoreStockChecked,
                                onCheckedChange = { viewModel.onVoidRestoreStockChange(it) }
                            )
                            Column {
                                Text(
                                    "Kembalikan Stok",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                                Text(
                                    "Tambah kembali stok barang",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                    // Pesan error (tampilkan jika ada)
                    if (state.voidErrorMessage.isNotEmpty()) {
                        // The same message that marks the reason field as an error when it
                        // contains "Alasan" is also shown here as text.
                        Text(
                            state.voidErrorMessage,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }

    // Navigate to kas keluar/masuk once the void dialog is closed and the cart is empty
    androidx.compose.runtime.LaunchedEffect(state.showVoidReasonDialog, state.pendingKasNavigation, state.cartItems.isEmpty()) {
        // Completes a cash navigation that had to wait for a void: once the void dialog is closed
        // and the cart is empty, the waiting target is taken and pushed.
        if (!state.showVoidReasonDialog && state.pendingKasNavigation != null && state.cartItems.isEmpty()) {
            when (viewModel.consumePendingKasNavigation()) {
                "kas_keluar" -> navigator?.push(KasKeluarFullScreenBinding())
                "kas_masuk"  -> navigator?.push(KasMasukFullScreenBinding())
            }
        }
    }

    // Handle a close request from the parent
    androidx.compose.runtime.LaunchedEffect(requestClose?.value) {
        // Whenever the parent sets the flag, it is reset at once and onCloseCompleted is called;
        // no confirmation runs here, whatever the cart holds.
        if (requestClose?.value == true) {
            requestClose.value = false
            onCloseCompleted?.invoke()
        }
    }

    // Supervisor PIN dialog
    if (state.showSupervisorPinDialog) {
        // The limit shown comes from the local session manager, while the sale total comes from
        // the view model.
        val limit = sessionManager.voidSupervisorLimit
        CustomDialog(
            title = "Verifikasi Supervisor",
            confirmText = "Verifikasi",
            dismissText = "Batal",
            buttonCount = 2,
            type = DialogType.CRITICAL,
            onConfirm = { viewModel.confirmSupervisorPin() },
            onDismiss = { viewModel.closeSupervisorPin() }
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(horizontal = 16.dp)
            ) {
                Text(
                    "Transaksi bernilai ${formatCurrency(state.supervisorPinTxTotal)} melebihi batas tanpa supervisor (${formatCurrency(limit)}).",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Holds the supervisor credential fields; confirming runs confirmSupervisorPin
                // with what was typed there.
                SupervisorAuthorizationSection(limit, state, viewModel)
            }
        }
    }

    // Varian / Unit selectors
    if (state.showVarianSelector) {
        // The sheet is titled with the active item's name, or an empty string when none is active.
        VarianListSheet(
            isVisible = true,
            onDismiss = { viewModel.dismissVarian() },
            list = state.varianOptions,
            onVarianSelected = { viewModel.onVarianSelected(it) },
            barangName = state.activeBarang?.nama ?: ""
        )
    }

    if (state.showUnitSelector) {
        // Units already in the cart are hidden: with unit ids 1, 2 and 3 on offer and unit 2 in
        // the cart, only 1 and 3 are listed.
        val unitIdsInCart = state.cartItems.mapNotNull { it.unitId }.toSet()
        val availableUnits = state.unitOptions.filter { unit -> unit.id !in unitIdsInCart }
        // Multi-select is offered only when more than one unit remains, so two remaining units
        // allow it and one does not; hargaBeli falls back to 0.0 without an active item.
        UnitListSheet(
            isVisible = true,
            onDismiss = { viewModel.dismissUnit() },
            units = availableUnits,
            onUnitSelected = { viewModel.onUnitSelected(it) },
            onMultipleSelected = { viewModel.onMultipleUnitsSelected(it) },
            allowMultiSelect = availableUnits.size > 1,
            barangName = state.activeBarang?.nama ?: "",
            hargaBeli = state.activeBarang?.harga ?: 0.0
        )
    }
}

/**
 * Every snackbar is drawn as a CustomToastSnackbar styled by the current toastLevel.
 */
@Composable
private fun PenjualanSnackbarHost(snackbarHostState: SnackbarHostState, state: PenjualanState) {
    // The level is read from state at draw time, so it should be set together with the message.
    SnackbarHost(snackbarHostState) { data ->
        CustomToastSnackbar(data, state.toastLevel)
    }
}

// Scaffold that frames the sale screen: top bar, snackbar host and the transparent body.
@Composable
private fun PenjualanScreenScaffold(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    requestClose: MutableState<Boolean>?,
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
    serviceTFV: MutableState<TextFieldValue>,
    showScanner: MutableState<Boolean>,
    showCustomerScanner: MutableState<Boolean>,
) {
    // The history list brings its own back button and title, so the top bar stands over the entry only.
    Scaffold(
        topBar = {
            if (!state.showHistory) PenjualanTopBar(
                state            = state,
                viewModel        = viewModel,
                requestClose     = requestClose,
                onBack           = onBack,
                discAkhirFocusRequester = discAkhirFocusRequester,
                cashFocusRequester    = cashFocusRequester,
                noHpFocusRequester = noHpFocusRequester,
                navigator        = navigator,
            )
        },
        snackbarHost   = { PenjualanSnackbarHost(snackbarHostState, state) },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        PenjualanContent(
            state            = state,
            viewModel        = viewModel,
            currentTipeUsaha = currentTipeUsaha,
            navigator        = navigator,
            requestClose     = requestClose,
            onBack           = onBack,
            noHpFocusRequester = noHpFocusRequester,
            customerFocusRequester  = customerFocusRequester,
            discAkhirFocusRequester = discAkhirFocusRequester,
            cashFocusRequester      = cashFocusRequester,
            simpanFocusRequester    = simpanFocusRequester,
            cetakFocusRequester     = cetakFocusRequester,
            pendingFocusRequester   = pendingFocusRequester,
            satuanFocusRequester = satuanFocusRequester,
            hargaFocusRequester = hargaFocusRequester,
            discFocusRequester = discFocusRequester,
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
            innerPadding          = paddingValues,
        )
    }
}

/**
 * Switches the body between the history list and sale entry, and installs the screen's keyboard
 * shortcuts over both.
 */
@Composable
private fun PenjualanContent(
    state: PenjualanState, viewModel: PenjualanViewModel, currentTipeUsaha: String, navigator: Navigator?,
    requestClose: MutableState<Boolean>?, onBack: () -> Unit,
    noHpFocusRequester: FocusRequester, customerFocusRequester: FocusRequester, discAkhirFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester, simpanFocusRequester: FocusRequester, cetakFocusRequester: FocusRequester,
    pendingFocusRequester: FocusRequester, 
    satuanFocusRequester: FocusRequester, hargaFocusRequester: FocusRequester, discFocusRequester: FocusRequester,
    showResepSheet: MutableState<Boolean>, historyFocusRequester: FocusRequester, isDesktop: Boolean,
    showPpobPanel: Boolean, kodeFocusRequester: FocusRequester, qtyFocusRequester: FocusRequester,
    cardFocusRequester: FocusRequester, bankFocusRequester: FocusRequester, noKartuFocusRequester: FocusRequester,
    serviceTFV: MutableState<TextFieldValue>,
    showScanner: MutableState<Boolean>, showCustomerScanner: MutableState<Boolean>, innerPadding: PaddingValues
) {
    // The handler is rebuilt only when one of the listed keys changes; the focus requesters and
    // showResepSheet are not keys because PenjualanScreen remembers them once, so they stay the
    // same objects.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .onPreviewKeyEvent(remember(state, viewModel, currentTipeUsaha, navigator, requestClose, onBack) {
                // The handler gets the state captured at this composition; since state is a key, a
                // new state gives a new handler.
                PenjualanKeyHandler(
                    state, viewModel, noHpFocusRequester, currentTipeUsaha, customerFocusRequester,
                    navigator, discAkhirFocusRequester, cashFocusRequester, simpanFocusRequester,
                    cetakFocusRequester, pendingFocusRequester,
                    satuanFocusRequester, hargaFocusRequester, discFocusRequester,
                    requestClose, onBack, showResepSheet
                )
            }),
        contentAlignment = Alignment.TopStart
    ) {
        // While history is shown, the entry fields are out of composition, so their focus
        // requesters are unattached; the History focus target covers this with its delay and
        // caught exception.
        if (state.showHistory) {
            // Every history action goes through viewModel.onEvent, except edit, delete, undelete
            // and reprint, which are method references.
            PenjualanHistoryList(
                historyList = state.historyList,
                page = state.historyPage,
                onItemClick = { viewModel.onEvent(PenjualanEvent.SelectHistoryItem(it)) },
                onBack = { viewModel.onEvent(PenjualanEvent.ToggleHistory(false)) },
                modifier = Modifier.fillMaxSize().focusRequester(historyFocusRequester).focusable(),
                onNext = { viewModel.onEvent(PenjualanEvent.LoadMoreHistory) },
                onPrev = { viewModel.onEvent(PenjualanEvent.LoadPrevHistory) },
                onNavigate = { viewModel.onEvent(PenjualanEvent.NavigateHistory(it)) },
                onExport = { viewModel.onEvent(PenjualanEvent.ExportHistoryCSV(context = it)) },
                isOnline = state.historySourceIsServer,
                currentFilter = state.historyDateFilter, 
                availableFilters = state.historyDateOptions, 
                onFilterChange = { viewModel.onEvent(PenjualanEvent.ChangeHistoryFilter(it)) },
                startDate = state.historyStartDate,
                endDate = state.historyEndDate,
                onDateRangeChange = { start, end -> viewModel.onEvent(PenjualanEvent.ChangeHistoryDateRange(start, end)) },
                onSearchClick = { viewModel.onEvent(PenjualanEvent.OpenHistorySearch) },
                onRefresh = { viewModel.onEvent(PenjualanEvent.SyncData) },
                searchQuery = state.historySearchQuery,
                onSearchQueryChange = { viewModel.onEvent(PenjualanEvent.UpdateHistorySearchQuery(it)) },
                searchCategory = state.historySearchCategory,
                onSearchCategoryChange = { viewModel.onEvent(PenjualanEvent.UpdateHistorySearchCategory(it)) },
                availableSearchCategories = state.historySearchCategories,
                selectedTransaksi = state.historyDetails,
                selectedLines = state.historyLines,
                onEdit = viewModel::editHistory,
                onDelete = viewModel::deleteHistory,
                onUndelete = viewModel::undeleteHistory,
                onReprint = viewModel::reprintHistory,
                pageSize = PenjualanViewModel.HISTORY_PAGE,
                onTransaksiSelected = { viewModel.onEvent(PenjualanEvent.SelectTransaksi(it)) }
            )
        } else {
            // The current field value is read here and passed down as a plain value; writes come
            // back only through onServiceTextChange.
            val serviceValue = serviceTFV.value
            // Remembered on the view model alone, since serviceTFV is a remembered MutableState
            // that never changes identity.
            val onServiceTextChange: (TextFieldValue) -> Unit = remember(viewModel) {
                { updateServiceText(viewModel, serviceTFV, it) }
            }

            // The Batal button is handed the Pending requester as batalFocusRequester.
            PenjualanLandscapeContent(
                state = state, viewModel = viewModel, isDesktop = isDesktop, showPpobPanel = showPpobPanel,
                serviceTextFieldValue = serviceValue, onServiceTextChange = onServiceTextChange, 
                
                kodeFocusRequester = kodeFocusRequester,
                qtyFocusRequester = qtyFocusRequester,
                hargaFocusRequester = hargaFocusRequester,
                discFocusRequester = discFocusRequester,
                satuanFocusRequester = satuanFocusRequester,
                customerFocusRequester = customerFocusRequester, 
                
                discAkhirFocusRequester = discAkhirFocusRequester,
                noHpFocusRequester = noHpFocusRequester,
                cardFocusRequester = cardFocusRequester,           
                bankFocusRequester = bankFocusRequester,      
                noKartuFocusRequester = noKartuFocusRequester,  
                
                cashFocusRequester = cashFocusRequester,
                simpanFocusRequester = simpanFocusRequester,
                cetakFocusRequester = cetakFocusRequester,
                batalFocusRequester = pendingFocusRequester,
                pendingFocusRequester = pendingFocusRequester,
                
                currentTipeUsaha = currentTipeUsaha, navigator = navigator, showResepSheetState = showResepSheet,
                onOpenScanner = remember { { showScanner.value = true } },
                onOpenCustomerScanner = remember { { showCustomerScanner.value = true } }
            )
        }
    }
}

/** The sale's entry content: the header above the inputs, the cart and the summary. */
@Composable
private fun PenjualanLandscapeContent(
    state: PenjualanState, viewModel: PenjualanViewModel, isDesktop: Boolean, showPpobPanel: Boolean,
    serviceTextFieldValue: TextFieldValue, onServiceTextChange: (TextFieldValue) -> Unit,
    kodeFocusRequester: FocusRequester, qtyFocusRequester: FocusRequester, hargaFocusRequester: FocusRequester,
    discFocusRequester: FocusRequester, satuanFocusRequester: FocusRequester, customerFocusRequester: FocusRequester,
    discAkhirFocusRequester: FocusRequester, noHpFocusRequester: FocusRequester, cardFocusRequester: FocusRequester,
    bankFocusRequester: FocusRequester, noKartuFocusRequester: FocusRequester, cashFocusRequester: FocusRequester,
    simpanFocusRequester: FocusRequester, cetakFocusRequester: FocusRequester, batalFocusRequester: FocusRequester, pendingFocusRequester: FocusRequester,
    onOpenScanner: () -> Unit, onOpenCustomerScanner: () -> Unit,
    currentTipeUsaha: String, navigator: Navigator?, showResepSheetState: MutableState<Boolean>
) {
    // Delegates to the state owned by PenjualanScreen, so setting it here opens the recipe sheet
    // there.
    var showResepSheet by showResepSheetState
    // Header on top, then the three-column row taking the rest of the height through weight(1f).
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Top Header
        PenjualanHeader(
            state = state,
            onCustomerNameChange = { viewModel.onCustomerNameChange(it) },
            onDiscAkhirChange = { viewModel.onDiscAkhirChange(formatInputNumber(it)) },
            onNoRMChange = { viewModel.onNoRMChange(it) },
            onNoAntrianChange = { viewModel.onNoAntrianChange(it) },
            onNoHpChange = { viewModel.onNoHpChange(it) },
            onCashierChange = { viewModel.onCashierChange(it) },
            onDevicesChange = { viewModel.onDevicesChange(it) },
            onToggleCustomer = { viewModel.toggleCustomer() },
            onToggleMedical = { viewModel.toggleMedical() },
            onFindCustomerClick = { viewModel.showFindCustomer() },
            customerNameFocusRequester = customerFocusRequester,
            discAkhirFocusRequester = discAkhirFocusRequester,
            noHpFocusRequester = noHpFocusRequester,
            showResepButton = currentTipeUsaha in listOf("APOTEK", "MANUFAKTUR", "RETAIL") && state.recipe == null,
            onCreateResepClick = { showResepSheet = true },
            onHapusResepClick = {
                viewModel.openHapusResepConfirmation()
            }
        )

        // Main Grid (3 Columns)
        BoxWithConstraints(modifier = Modifier.weight(1f)) {
            // On desktop the columns are centred as a group; elsewhere they start at the left
            // edge, 16 dp apart either way.
            val horizontalArrangementValue = if (isDesktop) Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
                                           else Arrangement.spacedBy(16.dp)

            // Three columns: the input section at its own width, the cart table taking the free
            // width through weight(1f), and the summary with payment buttons.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = horizontalArrangementValue
            ) {
                // Column 1: Numpad & Inputs
                InputSection(
                    state = state,
                    compact = false,
                    onDeleteLastItem = { if (it) viewModel.deleteLastItem(clear = true) },
                    onServiceChange = { onServiceTextChange(TextFieldValue(it, androidx.compose.ui.text.TextRange(it.length))) },
                    onDiscountChange = { viewModel.onDiscountChange(it) },
                    onKodeChange = { viewModel.onKodeChange(it) },
                    onQtyChange = { viewModel.onQtyChange(formatInputNumber(it)) },
                    onHargaChange = { viewModel.onHargaChange(formatInputNumber(it)) },
                    onDiscChange = { viewModel.onDiscChange(formatInputNumber(it)) },
                    onPriceSelect = { viewModel.onPricePresetSelect(it) },
                    onSatuanChange = { viewModel.onSatuanChange(it) },
                    onLokasiChange = { viewModel.onLokasiChange(it) },
                    onVarianClick = { viewModel.openVarianModal() },
                    onSearchClick = { viewModel.showFindBarang() },
                    onScanClick = onOpenScanner,
                    onMopulClick = { viewModel.showMopulDialog() },
                    onPPOBClick = { 
                        if (currentTipeUsaha?.equals("TOKO", ignoreCase = true) == true) {
                            // The business-type check ignores case, so "toko" is blocked as well
                            // as "TOKO".
                            viewModel.showToast("Menu PPOB tidak tersedia untuk jenis usaha TOKO")
                        } else {
                            // PPOBScreen is pushed onto the current navigator; with no navigator
                            // nothing happens.
                            navigator?.push(PPOBScreen()) 
                        }
                    },
                    onAddToCart = { viewModel.addToCart() },
                    kodeFocusRequester = kodeFocusRequester,
                    serviceFocusRequester = remember { FocusRequester() },
                    qtyFocusRequester = qtyFocusRequester,
                    hargaFocusRequester = hargaFocusRequester,
                    discFocusRequester = discFocusRequester,
                    satuanFocusRequester = satuanFocusRequester,
                    isDesktop = false,
                    cardFocusRequester = cardFocusRequester,
                    bankFocusRequester = bankFocusRequester,
                    noKartuFocusRequester = noKartuFocusRequester,
                    serviceText = serviceTextFieldValue.text,
                    showPpobPanel = showPpobPanel
                )

                // Column 2: CART Table
                CartSection(
                    items = state.cartItems,
                    focusedIndex = state.focusedCartIndex ?: -1,
                    searchQuery = state.cartSearchQuery,
                    onSearchQueryChange = { viewModel.onCartSearchQueryChange(it) },
                    onItemFocus = { viewModel.setFocusedCartIndex(it) },
                    onQtyChange = { idx, qty -> viewModel.updateCartItemQuantity(idx, qty) },
                    onEditItem = { viewModel.openEditItem(it) },
                    hargaFormat = { formatCurrency(it) },
                    countFormat = { formatGroupedNumber(it) },
                    compact = false,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )

                // Column 3: Summary & Payment Buttons
                SummarySection(
                    state = state,
                    compact = false,
                    onDiscountAkhirChange = { 
                        viewModel.onDiscountAkhirChange(it)
                        viewModel.recalculateKembalian()
                    },
                    onTotalBayarChange = { viewModel.onTotalBayarChange(it) },
                    onCashInputChange = { viewModel.onCashInputChange(formatInputNumber(it)) },
                    onCardInputChange = { viewModel.onCardInputChange(formatInputNumber(it)) },
                    onBankChange = { viewModel.onBankChange(it) },
                    onNoKartuChange = { viewModel.onNoKartuChange(it) },
                    onSimpan = { viewModel.onSimpan() },
                    onCetak = { viewModel.onCetak() },
                    onBatal = { viewModel.onBatal() },
                    onPending = { viewModel.onPending() },
                    cashFocusRequester = cashFocusRequester,
                    cardFocusRequester = cardFocusRequester,
                    bankFocusRequester = bankFocusRequester,
                    noKartuFocusRequester = noKartuFocusRequester,
                    simpanFocusRequester = simpanFocusRequester,
                    cetakFocusRequester = cetakFocusRequester,
                    batalFocusRequester = batalFocusRequester,
                    pendingFocusRequester = pendingFocusRequester,
                    onKembalianAkhirChange = { viewModel.onKembalianAkhirChange(it) },
                    onLinkKendaraan = { 
                        if (currentTipeUsaha?.equals("TOKO", ignoreCase = true) == true) {
                            // The same case-insensitive TOKO check as PPOB; the change-at-end
                            // field below is shown only for TOKO.
                            viewModel.showToast("Fitur Kendaraan tidak tersedia untuk jenis usaha TOKO")
                        } else {
                            // Opens the vehicle dialog drawn in PenjualanDialogs.
                            viewModel.openFindKendaraan() 
                        }
                    },
                    showKembalianAkhir = currentTipeUsaha?.equals("TOKO", ignoreCase = true) == true,
                    compactLayout = true
                )
            }
        }
    }
}

/** A sale window's content: the sale screen under its own navigator, closed through [requestClose]. */
class PenjualanWindowScreen(
    @Transient private val requestClose: MutableState<Boolean>,
    @Transient private val onClose: () -> Unit
) : Screen {
    // The window's sale: a pushed PPOB or Settings screen leaves it as it was.
    @Transient private var sale: PenjualanViewModel? = null

    @Composable
    override fun Content() =
        PenjualanScreen(onBack = onClose, viewModel = sale ?: rememberPenjualanViewModel().also { sale = it }, requestClose = requestClose, onCloseCompleted = onClose)
}

// Top app bar with the landscape actions, on a gradient background
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PenjualanTopBar(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    requestClose: MutableState<Boolean>?,
    onBack: () -> Unit,
    discAkhirFocusRequester: FocusRequester,
    cashFocusRequester: FocusRequester,
    noHpFocusRequester: FocusRequester,
    navigator: Navigator?
) {
    // The gradient sits behind the bar, and the bar's container is transparent so the gradient
    // shows through.
    CommonTopBarGradient {
        TopAppBar(
            title = { PenjualanTopBarTitle(state) },
            navigationIcon = {
                PenjualanBackButton(state, viewModel, requestClose, onBack)
            },
            actions = {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Keyed on state because the lambda reads state.cartItems; without the key it
                    // would keep checking the cart as it stood when first remembered.
                    val onKasKeluarClicked: () -> Unit =
                        remember(state, viewModel, navigator) {
                            {
                                // If ANY product is in the cart
                                if (state.cartItems.isNotEmpty()) {

                                    // With items in the cart, navigation is only requested; the
                                    // effects in PenjualanDialogs finish it after a void, or push
                                    // directly once the cart is empty.
                                    viewModel.requestKasNavigation("kas_keluar")
                                } else {

                                    // Else go directly
                                    navigator?.push(KasKeluarFullScreenBinding())
                                }
                            }
                        }

                    // Same rule as cash-out, with target "kas_masuk".
                    val onKasMasukClicked: () -> Unit =
                        remember(state, viewModel, navigator) {
                            {
                                // If ANY product is in the cart
                                if (state.cartItems.isNotEmpty()) {

                                    viewModel.requestKasNavigation("kas_masuk")
                                } else {

                                    // Else go directly
                                    navigator?.push(KasMasukFullScreenBinding())
                                }
                            }
                        }

                    // The landscape actions get both cash lambdas and the focus requesters for the
                    // closing discount, cash and phone-number fields.
                    PenjualanLandscapeActions(
                        state = state,
                        viewModel = viewModel,
                        discAkhirFocusRequester = discAkhirFocusRequester,
                        cashFocusRequester = cashFocusRequester,
                        noHpFocusRequester = noHpFocusRequester,
                        onKasKeluarClicked = onKasKeluarClicked,
                        onKasMasukClicked = onKasMasukClicked
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
    }
}

/**
 * Called for every edit of the service field; it only stores the value, because the debounced
 * effect in PenjualanScreen is what passes the text to the view model.
 */
private fun updateServiceText(
    viewModel: PenjualanViewModel,
    serviceTFV: MutableState<TextFieldValue>,
    newValue: TextFieldValue
) {
    // The whole TextFieldValue is stored; the sale gets its text once typing pauses.
    serviceTFV.value = newValue // Update the TextFieldValue
}

// Supervisor credentials form shown when a cancellation exceeds the limit.
@Composable
internal fun SupervisorAuthorizationSection(
    limit: Double,
    state: PenjualanState,
    viewModel: PenjualanViewModel
) {
    // Explains the limit, shows any error from the last attempt, then asks for the supervisor's
    // username or user id and password.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Pembatalan transaksi di atas ${formatCurrency(limit)} membutuhkan otorisasi supervisor (user dengan hak EDITING)."
        )
        // The error line appears only when supervisorPinError holds text, so an empty string hides
        // it.
        if (state.supervisorPinError.isNotEmpty()) {
            Text(
                state.supervisorPinError,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The first field is stored as supervisorPinInput even though it asks for a username or
        // user id.
        CustomInput(
            value = state.supervisorPinInput,
            onValueChange = viewModel::onSupervisorPinChange,
            label = "Username / User ID Supervisor",
            supportingText = "Username supervisor yang punya hak EDITING",
            modifier = Modifier.fillMaxWidth()
        )
        // The password is masked, and the keyboard is set to password type with a Done action.
        CustomInput(
            value = state.supervisorPasswordInput,
            onValueChange = viewModel::onSupervisorPasswordChange,
            label = "Password Supervisor",
            supportingText = "Password user supervisor",
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Sets the item code, then adds to the cart, then hides the scanner, in that order, so addToCart
 * runs after the code has been set.
 */
private fun onBarcodeScanned(viewModel: PenjualanViewModel, showScanner: MutableState<Boolean>, barcode: String) {
    viewModel.onKodeChange(barcode)
    viewModel.addToCart()
    showScanner.value = false
}

/**
 * Passes the scanned code on as a customer code and hides the customer scanner.
 */
private fun onCustomerBarcodeScanned(viewModel: PenjualanViewModel, showCustomerScanner: MutableState<Boolean>, barcode: String) {
    viewModel.onCustomerBarcodeScanned(barcode)
    showCustomerScanner.value = false
}

/**
 * Thin wrapper passing a chosen variant on to the view model.
 */
private fun onVarianSelected(viewModel: PenjualanViewModel, variant: BarangVarianEntity) {
    viewModel.onVarianSelected(variant)
}

/**
 * Thin wrapper passing one chosen unit on to the view model.
 */
private fun onUnitSelected(viewModel: PenjualanViewModel, unit: BarangUnitEntity) {
    viewModel.onUnitSelected(unit)
}

/**
 * Thin wrapper passing several chosen units on to the view model together.
 */
private fun onMultipleUnitsSelected(viewModel: PenjualanViewModel, units: List<BarangUnitEntity>) {
    viewModel.onMultipleUnitsSelected(units)
}

// =============================================================================
// MULTI ADD BARANG
// =============================================================================
private fun PenjualanScreenAddItems(viewModel: PenjualanViewModel, items: Map<String, Pair<v_BarangModel, Double>>) {
    // Each map entry pairs a v_BarangModel with a Double, and the whole map goes to the view model
    // in one call.
    viewModel.addMultipleBarangs(items)
}

/**
 * Returns a bound reference to onVoidReasonChange; the caller remembers it per view model.
 */
private fun voidReasonChangeCallback(viewModel: PenjualanViewModel): (String) -> Unit = viewModel::onVoidReasonChange

/**
 * Wraps the state and view model in a handler object; the caller rebuilds it whenever the state
 * changes.
 */
private fun voidReasonKeyHandler(state: PenjualanState, viewModel: PenjualanViewModel): (KeyEvent) -> Boolean =
    VoidKeyEventHandler(state, viewModel)

/**
 * Keeps the state it was built with, so it decides on the reason length as of that composition.
 */
private class VoidKeyEventHandler(
    private val state: PenjualanState,
    private val viewModel: PenjualanViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down of Enter or numpad Enter counts; key-up and every other key pass through
        // to the text field.
        val isEnter = event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        // Enter confirms only with a reason of at least 3 characters, but is consumed either way
        if (isEnter) {
            // A reason of "ab" consumes Enter without confirming; "abc" confirms.
            if (state.voidReasonInput.length >= 3) viewModel.confirmVoid()
        }
        return isEnter
    }
}

/**
 * Two lines in the bar: the fixed title and the transaction number, each cut with an ellipsis when
 * too long.
 */
@Composable
private fun PenjualanTopBarTitle(state: PenjualanState) {
    Column {
        Text("Penjualan", maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            state.noTrx,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun PenjualanBackButton(
    state: PenjualanState,
    viewModel: PenjualanViewModel,
    requestClose: MutableState<Boolean>?,
    onBack: () -> Unit
) {
    // Keyed on state and the callbacks, so the click sees the current showHistory value and the
    // current close route.
    val onClick = remember(state, viewModel, requestClose, onBack) {
        {
            // The same order as the system back handler and Escape: history first, then the
            // parent's close flag, then onBack.
            when {
                state.showHistory -> viewModel.toggleHistory()
                requestClose != null -> requestClose.value = true
                else -> onBack()
            }
        }
    }

    CustomIconButton(
        icon = Icons.AutoMirrored.Outlined.ArrowBackIos,
        onClick = onClick,
        contentDescription = "Kembali",
        tooltipText = "Kembali"
    )
}

