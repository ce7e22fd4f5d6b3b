package snr.sollero.feature.transaksi.penjualan

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.TextFieldValue
import cafe.adriel.voyager.navigator.Navigator
import snr.sollero.feature.transaksi.penjualan.ui.PenjualanHistoryList
import snr.sollero.feature.transaksi.penjualan.ui.PenjualanLandscapeContent

/**
 * Shows either the history list or the sales entry screen, both under one key handler on the outer
 * box.
 */
@Composable
private fun PenjualanContent(
    state: PenjualanState, viewModel: PenjualanViewModel, currentTipeUsaha: String, navigator: Navigator,
    requestClose: MutableState<Boolean>, onBack: () -> Unit,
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
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .onPreviewKeyEvent(remember(state, viewModel, currentTipeUsaha, navigator, requestClose, onBack) {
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
        // Only one branch is composed at a time, so the entry screen's children leave composition
        // while history is shown. Service text survives because serviceTFV is held by the caller.
        if (state.showHistory) {
            PenjualanHistoryList(
                historyList = state.historyList,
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
                onTransaksiSelected = { viewModel.onEvent(PenjualanEvent.SelectTransaksi(it)) }
            )
        } else {
            // Reading the value here makes this scope recompose on every edit of the service
            // field.
            val serviceValue = serviceTFV.value
            // Keyed only on viewModel, so the child gets the same lambda each recomposition.
            // serviceTFV is captured once, which holds as long as the caller passes the same state
            // object.
            val onServiceTextChange: (TextFieldValue) -> Unit = remember(viewModel) {
                { onServiceTextChange(viewModel, serviceTFV, it) }
            }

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
                batalFocusRequester = cetakFocusRequester, 
                pendingFocusRequester = pendingFocusRequester,
                
                onOpenScanner = remember { { showScanner.value = true } },
                onOpenCustomerScanner = remember { { showCustomerScanner.value = true } }
            )
        }
    }
}
