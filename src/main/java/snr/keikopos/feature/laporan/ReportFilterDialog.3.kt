package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.datetime.LocalDate
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

@Composable
private fun ColumnScope.CustomerSearchContent(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>
) {
    CariCustomer(
        onDismiss     = { setShowCustomerSearch(showCustomerSearch, false) },
        onCustomerPilih = { customer ->
            handleCustomerSelected(onCustomerSelect, showCustomerSearch, customer)
        }
    )
}

@Composable
private fun ColumnScope.BarangSearchContent(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>
) {
    CariBarang(
        onDismiss          = { setShowBarangSearch(showBarangSearch, false) },
        onBarangPilih      = { barang ->
            handleBarangSelected(onBarangSelect, showBarangSearch, barang)
        }
    )
}

private fun handleBarangSelected(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>,
    it: v_BarangModel
) {
    // The selection is delivered before the search sheet is hidden.
    onBarangSelect(it)
    setShowBarangSearch(showBarangSearch, false)
}

private fun onDateRangeConfirm(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    showDateRangePicker: MutableState<Boolean>,
    f: String,
    t: String
) {
    onDariChange(f)
    onSampaiChange(t)
    setShowDateRangePicker(showDateRangePicker, false)
}

private fun onYearSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    yr: String
) {
    setSelectedYear(selectedYear, yr)
    onDariChange("$yr-01-01")
    // The end bound carries a time so the whole last day of the year is included.
    onSampaiChange("$yr-12-31 23:59:59")
}

private fun onPeriodSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriod: MutableState<String>,
    opt: String
) {
    setSelectedPeriod(selectedPeriod, opt)
    val dateFilter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(dateFilter, today)
    // Only the first ten characters, the yyyy-MM-dd part, are kept, dropping any time portion from
    // the resolved range.
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

private fun onPeriodRegularSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriodRegular: MutableState<String>,
    opt: String
) {
    setSelectedPeriodRegular(selectedPeriodRegular, opt)
    val dateFilter = mapLabelToDateFilter(opt)
    val range = resolveDateRange(dateFilter, today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

private fun onJenisSelected(
    onJenisChange: (String) -> Unit,
    allLabel: String,
    v: String
) {
    // The "All" label maps to an empty filter; otherwise the code before the first " - " is kept,
    // so "A01 - Kas" yields "A01". split always returns at least one element, so the elvis
    // fallback never fires.
    val raw = if (v == allLabel) "" else (v.split(" - ").firstOrNull() ?: v)
    onJenisChange(raw)
}

/**
 * These handlers deliberately ignore their input.
 */
private fun onNoOpA(it: String) {}
private fun onNoOpB(it: String) {}
private fun onNoOpC(it: String) {}

private fun onAkunSelected(
    allLabel: String,
    onAkunChange: (String) -> Unit,
    v: String
) {
    val kode = if (v == allLabel) "" else (v.split(" - ").firstOrNull() ?: v)
    onAkunChange(kode)
}

private fun onUserIdSelected(
    onUserIdChange: (String) -> Unit,
    v: String
) {
    // Empty input stays empty; there is no "All" label check here, so the first " - " segment
    // becomes the user id.
    val uid  = if (v.isNotEmpty()) (v.split(" - ").firstOrNull() ?: v) else ""
    onUserIdChange(uid)
}

private fun onStatusSelected(
    statusLabels: List<String>,
    onStatusChange: (String) -> Unit,
    statusOptions: List<String>,
    v: String
) {
    // Labels and options are parallel lists matched by index; an unknown label is passed through
    // unchanged.
    val idx = statusLabels.indexOf(v)
    onStatusChange(if (idx >= 0) statusOptions[idx] else v)
}

private fun onTipeProduksiSelected(
    tipeLabels: List<String>,
    onTipeProduksiChange: (String) -> Unit,
    tipeOptions: List<String>,
    v: String
) {
    val idx = tipeLabels.indexOf(v)
    onTipeProduksiChange(if (idx >= 0) tipeOptions[idx] else v)
}

private fun onMutasiSelected(
    mutasiLabels: List<String>,
    onMutasiFilterChange: (String) -> Unit,
    mutasiOptions: List<String>,
    v: String
) {
    val idx = mutasiLabels.indexOf(v)
    // An unmatched label falls back to "ADA_MUTASI" rather than passing the raw label through,
    // unlike status and production type.
    onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
}

private fun onTipeCustomerSelected(
    onTipeCustomerChange: (String) -> Unit,
    allLabel: String,
    v: String
) {
    onTipeCustomerChange(if (v == allLabel) "" else v)
}

private fun onCompareModeSelected(
    onCompareModeChange: (Boolean) -> Unit,
    selectedComparison: MutableState<String>,
    opt: String
) {
    setSelectedComparison(selectedComparison, opt)
    // Any choice other than the exact "No Comparison" string turns comparison on.
    onCompareModeChange(opt != "No Comparison")
}
