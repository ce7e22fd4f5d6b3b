/*
 * Holds everything the sale screen shows or edits as one immutable snapshot, plus the events of
 * its sale-history panel. PenjualanViewModel keeps a single instance and replaces it with a copy
 * on every change, so the screen always reads one consistent snapshot. resetTransaction rebuilds
 * it from defaults but carries over the last sale, its change and the toast. Typed numbers stay as
 * text here and are parsed only when needed, while subTotal, totalBayar and kembalian are computed
 * and written back by the view model. PenjualanEvent values reach the view model through onEvent,
 * which hands each one to a history method.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.db.StokRow
import snr.keikopos.db.entities.BarangHargaEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.penjualan.ui.MopulItem
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.VoidPreviewData
import snr.keikopos.models.v_BarangModel

/**
 * Every field defaults to an empty or closed value, so PenjualanState() is a blank sale. The
 * history dates call LocalDate.now() at construction, so every reset sets both ends to that day.
 * Numeric inputs are text in the view model's format, where dots group thousands and a comma marks
 * decimals ("1.250,5" reads as 1250.5). editItemIndex is -1 while no cart line is being edited.
 * The date and search option strings must match the literals the view model compares against.
 */
data class PenjualanState(
    // Item entry
    val kodeInput: String = "",
    val qtyInput: String = "",
    val hargaInput: String = "",
    val discInput: String = "",
    val discountPercentInput: String = "",
    val satuanInput: String = "",
    val selectedLokasi: String? = null,
    val selectedService: String = "",
    val activeBarang: v_BarangModel? = null,
    val selectedVarian: BarangVarianEntity? = null,
    val selectedUnits: List<BarangUnitEntity> = emptyList(),
    val hargaPresets: List<BarangHargaEntity> = emptyList(),
    val availableSatuan: List<v_BarangModel> = emptyList(),
    val availableLokasi: List<String> = emptyList(),
    val manualPrice: Boolean = true,
    val autoDisc: Boolean = false,
    val isFindBarangVisible: Boolean = false,
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val showUnitSelector: Boolean = false,
    val unitOptions: List<BarangUnitEntity> = emptyList(),
    val showBatchDialog: Boolean = false,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<StokRow> = emptyList(),
    // Cart
    val cartItems: List<JualDetailModel> = emptyList(),
    val cartSearchQuery: String = "",
    val focusedCartIndex: Int? = null,
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHargaInput: String = "",
    val editDiscountInput: String = "",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",
    val editVarianList: List<BarangVarianEntity> = emptyList(),
    // Header and customer
    val customer: CustomerModel? = null,
    val customerName: String = "",
    val noHp: String = "",
    val cashier: String = "",
    val devices: String = "",
    val showCustomer: Boolean = true,
    val isMedical: Boolean = false,
    val rekamMedis: String? = null,
    val noAntrian: String = "",
    val isFindCustomerVisible: Boolean = false,
    val isAddCustomerVisible: Boolean = false,
    // Payment
    val subTotal: Double = 0.0,
    val discAkhirInput: String = "",
    val totalBayar: Double = 0.0,
    val ppn: Double = 0.0,
    val cashInput: String = "",
    val cardInput: String = "",
    val bank: String = "",
    val noKartu: String = "",
    val isCardPayment: Boolean = false,
    val kembalian: Double = 0.0,
    val kembalianAkhirInput: String = "",
    val lastChange: Double = 0.0,
    val lastSale: JualHeadModel? = null,
    val showChangeModal: Boolean = false,
    val isSaving: Boolean = false,
    val showUnderpaidConfirmation: Boolean = false,
    val printAfterSave: Boolean = false,
    val showUpgradeDialog: Boolean = false,
    val upgradeMessage: String? = null,
    // Later parts of the sale (pending, void, history, recipe, PPOB)
    val isPendingSaveVisible: Boolean = false,
    val isPendingVisible: Boolean = false,
    val pendingList: List<JualHeadModel> = emptyList(),
    val showHistory: Boolean = false,
    val historySourceIsServer: Boolean = false,
    val historyList: List<JualHeadModel> = emptyList(),
    val historyDetails: JualHeadModel? = null,
    val historyLines: List<JualDetailModel> = emptyList(),
    val historyPage: Int = 0,
    val editingNoTrx: String? = null,
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "7 Hari", "30 Hari", "Bulan Ini", "Rentang"),
    val historyStartDate: String = java.time.LocalDate.now().toString(),
    val historyEndDate: String = java.time.LocalDate.now().toString(),
    val historySearchQuery: String = "",
    val historySearchCategory: String = "No. Transaksi",
    val historySearchCategories: List<String> = listOf("No. Transaksi", "Customer", "Kasir"),
    val isConfirmCancelVisible: Boolean = false,
    val confirmCancelShouldClose: Boolean = false,
    val pendingKasNavigation: String? = null,
    val showVoidReasonDialog: Boolean = false,
    val voidPreview: VoidPreviewData? = null,
    val voidReasonInput: String = "",
    val voidErrorMessage: String = "",
    val voidRestoreStockChecked: Boolean = false,
    val showSupervisorPinDialog: Boolean = false,
    val supervisorPinTxTotal: Double = 0.0,
    val supervisorPinInput: String = "",
    val supervisorPinError: String = "",
    val supervisorPasswordInput: String = "",
    val authState: AuthState = AuthState(),
    val recipe: RecipeData? = null,
    val showHapusResepConfirm: Boolean = false,
    val hasResepRacik: Boolean = false,
    val kendaraan: String = "",
    val isFindKendaraanVisible: Boolean = false,
    val kendaraanQuery: String = "",
    val kendaraanOptions: List<String> = emptyList(),
    val generatedReceiptNumber: String? = null,
    val medics: List<String> = emptyList(),
    val nakes: List<String> = emptyList(),
    val paymentMethod: String = "TUNAI",
    val localPendaftaranId: String? = null,
    val currentUserId: String? = null,
    val isFindMopulVisible: Boolean = false,
    val isPrepaidListVisible: Boolean = false,
    val isFetchingPrepaidList: Boolean = false,
    val isPostpaidListVisible: Boolean = false,
    val isFetchingPostpaidList: Boolean = false,
    val isPostpaidDetailVisible: Boolean = false,
    val isMopulProcessing: Boolean = false,
    val prepaidList: List<MopulItem> = emptyList(),
    val postpaidList: List<MopulItem> = emptyList(),
    val selectedPostpaidItem: MopulItem? = null,
    // Messages and focus
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val focusRequesterTarget: FocusTarget = FocusTarget.None
) {
    // Empty for a new sale. While a saved sale is being edited, it holds that sale's number, which
    // saving passes on so the stored sale is replaced instead of a new one being added.
    val noTrx: String get() = editingNoTrx.orEmpty()
    // The same text as selectedService, which saving writes into the sale header's keterangan.
    val noNota: String get() = selectedService

    // The view model sets a target after a step: Kode after a line is added, Qty when the quantity
    // is missing, and Bank after choosing to pay the rest by card. consumeFocus then puts it back
    // to None.
    enum class FocusTarget { None, Kode, Qty, Harga, Disc, Satuan, Cash, Card, Bank, NoKartu, Customer, DiscAkhir, NoHp, Simpan, Cetak, Pending, History }
}

/** The history list's events (its list joins with the sale's second part). */
sealed interface PenjualanEvent {
    /**
     * Toggles the panel only when its current visibility differs from show, so sending the same
     * value twice changes nothing.
     */
    data class ToggleHistory(val show: Boolean) : PenjualanEvent
    /**
     * Takes one of historyDateOptions. The fixed options set both dates from today and return to
     * page 0, while "Rentang" keeps the dates already chosen.
     */
    data class ChangeHistoryFilter(val filter: String) : PenjualanEvent
    /**
     * Switches the filter to "Rentang" with these dates and returns to the first page.
     */
    data class ChangeHistoryDateRange(val start: String, val end: String) : PenjualanEvent
    /**
     * Each change resets the page to 0 and reloads the lists that are shown.
     */
    data class UpdateHistorySearchQuery(val query: String) : PenjualanEvent
    /**
     * Reloads with the new category but keeps the current page.
     */
    data class UpdateHistorySearchCategory(val category: String) : PenjualanEvent
    /**
     * This event and SelectTransaksi both expand the sale's lines, or collapse them when that sale
     * is already expanded.
     */
    data class SelectHistoryItem(val item: JualHeadModel) : PenjualanEvent
    data class SelectTransaksi(val item: JualHeadModel) : PenjualanEvent
    /**
     * context is the target File; the history list currently held is written into it as CSV.
     */
    data class ExportHistoryCSV(val context: java.io.File) : PenjualanEvent
    /**
     * Sets historyPage directly, while LoadMoreHistory and LoadPrevHistory step it by one within
     * bounds.
     */
    data class NavigateHistory(val page: Int) : PenjualanEvent
    /**
     * Moves forward one page of HISTORY_PAGE (50) rows but stops at the last page that holds rows.
     * With 120 rows, pages 0 to 2 are reachable.
     */
    data object LoadMoreHistory : PenjualanEvent
    /**
     * Moves back one page, stopping at 0.
     */
    data object LoadPrevHistory : PenjualanEvent
    data object OpenHistorySearch : PenjualanEvent
    /**
     * Reloads whichever of the pending and history lists is visible; a hidden list is not queried.
     */
    data object SyncData : PenjualanEvent
}
