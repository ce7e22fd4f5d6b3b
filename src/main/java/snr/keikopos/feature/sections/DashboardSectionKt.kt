package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.feature.sections.dashboard.DailyMetric
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

// Small getter and setter helpers that read and write the section's Compose state
// delegates for the dashboard's sheets, lists, pages and loading flags.

private fun setIsLoadingHutang(isLoadingHutang: MutableState<Boolean>, value: Boolean) {
    // Composables that read this flag are invalidated by the write and show the new value on their
    // next recomposition.
    isLoadingHutang.value = value
}

/**
 * MutableIntState keeps the page as a primitive Int, so the paging counters are read and written
 * without boxing.
 */
private fun getHutangPage(hutangPage: MutableIntState): Int {
    return hutangPage.intValue
}

private fun setHutangPage(hutangPage: MutableIntState, value: Int) {
    hutangPage.intValue = value
}

private fun getShowPointSheet(showPointSheet: MutableState<Boolean>): Boolean {
    return showPointSheet.value
}

private fun setShowPointSheet(showPointSheet: MutableState<Boolean>, value: Boolean) {
    showPointSheet.value = value
}

private fun getPointCustomerList(pointCustomerList: MutableState<List<CustomerModel>>): List<CustomerModel> {
    return pointCustomerList.value
}

private fun setPointCustomerList(pointCustomerList: MutableState<List<CustomerModel>>, list: List<CustomerModel>) {
    pointCustomerList.value = list
}

private fun getIsLoadingPoint(isLoadingPoint: MutableState<Boolean>): Boolean {
    return isLoadingPoint.value
}

private fun setIsLoadingPoint(isLoadingPoint: MutableState<Boolean>, value: Boolean) {
    isLoadingPoint.value = value
}

private fun getPointPage(pointPage: MutableIntState): Int {
    return pointPage.intValue
}

private fun setPointPage(pointPage: MutableIntState, value: Int) {
    pointPage.intValue = value
}

private fun getShowPiutangBayarSheet(showPiutangBayarSheet: MutableState<Boolean>): Boolean {
    return showPiutangBayarSheet.value
}

private fun setShowPiutangBayarSheet(showPiutangBayarSheet: MutableState<Boolean>, value: Boolean) {
    showPiutangBayarSheet.value = value
}

private fun getPiutangBayarList(piutangBayarList: MutableState<List<PiutangModel>>): List<PiutangModel> {
    return piutangBayarList.value
}

private fun setPiutangBayarList(piutangBayarList: MutableState<List<PiutangModel>>, list: List<PiutangModel>) {
    piutangBayarList.value = list
}

private fun getIsLoadingPiutangBayar(isLoadingPiutangBayar: MutableState<Boolean>): Boolean {
    return isLoadingPiutangBayar.value
}

private fun setIsLoadingPiutangBayar(isLoadingPiutangBayar: MutableState<Boolean>, value: Boolean) {
    isLoadingPiutangBayar.value = value
}

private fun getShowNonTunaiSheet(showNonTunaiSheet: MutableState<Boolean>): Boolean {
    return showNonTunaiSheet.value
}

private fun setShowNonTunaiSheet(showNonTunaiSheet: MutableState<Boolean>, value: Boolean) {
    showNonTunaiSheet.value = value
}

private fun getNonTunaiList(nonTunaiList: MutableState<List<JualHeadModel>>): List<JualHeadModel> {
    return nonTunaiList.value
}

private fun setNonTunaiList(nonTunaiList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) {
    nonTunaiList.value = list
}

private fun getIsLoadingNonTunai(isLoadingNonTunai: MutableState<Boolean>): Boolean {
    return isLoadingNonTunai.value
}

private fun setIsLoadingNonTunai(isLoadingNonTunai: MutableState<Boolean>, value: Boolean) {
    isLoadingNonTunai.value = value
}

private fun getShowJualKreditSheet(showJualKreditSheet: MutableState<Boolean>): Boolean {
    return showJualKreditSheet.value
}

private fun setShowJualKreditSheet(showJualKreditSheet: MutableState<Boolean>, value: Boolean) {
    showJualKreditSheet.value = value
}

private fun getJualKreditList(jualKreditList: MutableState<List<JualHeadModel>>): List<JualHeadModel> {
    return jualKreditList.value
}

private fun setJualKreditList(jualKreditList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) {
    jualKreditList.value = list
}

private fun getIsLoadingJualKredit(isLoadingJualKredit: MutableState<Boolean>): Boolean {
    return isLoadingJualKredit.value
}

private fun setIsLoadingJualKredit(isLoadingJualKredit: MutableState<Boolean>, value: Boolean) {
    isLoadingJualKredit.value = value
}

private fun getShowBeliBayarSheet(showBeliBayarSheet: MutableState<Boolean>): Boolean {
    return showBeliBayarSheet.value
}

private fun setShowBeliBayarSheet(showBeliBayarSheet: MutableState<Boolean>, value: Boolean) {
    showBeliBayarSheet.value = value
}

/**
 * The list is typed as List<Any>, so callers must cast each item back to its own type before using
 * its fields.
 */
private fun getBeliBayarList(beliBayarList: MutableState<List<Any>>): List<Any> {
    return beliBayarList.value
}

private fun setBeliBayarList(beliBayarList: MutableState<List<Any>>, list: List<Any>) {
    beliBayarList.value = list
}

private fun getIsLoadingBeliBayar(isLoadingBeliBayar: MutableState<Boolean>): Boolean {
    return isLoadingBeliBayar.value
}

private fun setIsLoadingBeliBayar(isLoadingBeliBayar: MutableState<Boolean>, value: Boolean) {
    isLoadingBeliBayar.value = value
}

private fun getShowBiayaSheet(showBiayaSheet: MutableState<Boolean>): Boolean {
    return showBiayaSheet.value
}

private fun setShowBiayaSheet(showBiayaSheet: MutableState<Boolean>, value: Boolean) {
    showBiayaSheet.value = value
}

private fun getBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>): List<BiayaOperasionalModel> {
    return biayaList.value
}

private fun setBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>, list: List<BiayaOperasionalModel>) {
    biayaList.value = list
}

private fun getIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>): Boolean {
    return isLoadingBiaya.value
}

private fun setIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>, value: Boolean) {
    isLoadingBiaya.value = value
}

private fun getShowMetricDetailSheet(showMetricDetailSheet: MutableState<Boolean>): Boolean {
    return showMetricDetailSheet.value
}

private fun setShowMetricDetailSheet(showMetricDetailSheet: MutableState<Boolean>, value: Boolean) {
    showMetricDetailSheet.value = value
}

private fun getMetricDetailTitle(metricDetailTitle: MutableState<String>): String {
    return metricDetailTitle.value
}

private fun setMetricDetailTitle(metricDetailTitle: MutableState<String>, s: String) {
    metricDetailTitle.value = s
}

private fun getMetricDetailItems(metricDetailItems: MutableState<List<DailyMetric>>): List<DailyMetric> {
    return metricDetailItems.value
}

/**
 * The list is replaced, not merged, so an empty list clears every detail item shown for the
 * metric.
 */
private fun setMetricDetailItems(metricDetailItems: MutableState<List<DailyMetric>>, list: List<DailyMetric>) {
    metricDetailItems.value = list
}

private fun getMetricDetailType(metricDetailType: MutableState<String>): String {
    return metricDetailType.value
}

/**
 * The type is kept in its own state, apart from the title and items, so a caller that changes the
 * metric must set each of them.
 */
private fun setMetricDetailType(metricDetailType: MutableState<String>, s: String) {
    metricDetailType.value = s
}

private fun getShowCashFlowDetailSheet(showCashFlowDetailSheet: MutableState<Boolean>): Boolean {
    return showCashFlowDetailSheet.value
}

private fun setShowCashFlowDetailSheet(showCashFlowDetailSheet: MutableState<Boolean>, value: Boolean) {
    showCashFlowDetailSheet.value = value
}

private fun getCashFlowDetailTitle(cashFlowDetailTitle: MutableState<String>): String {
    return cashFlowDetailTitle.value
}

private fun setCashFlowDetailTitle(cashFlowDetailTitle: MutableState<String>, s: String) {
    cashFlowDetailTitle.value = s
}

/**
 * Each entry pairs a String with a Double amount, and the whole list is swapped at once by the
 * setter below.
 */
private fun getCashFlowDetailItems(cashFlowDetailItems: MutableState<List<Pair<String, Double>>>): List<Pair<String, Double>> {
    return cashFlowDetailItems.value
}

private fun setCashFlowDetailItems(cashFlowDetailItems: MutableState<List<Pair<String, Double>>>, list: List<Pair<String, Double>>) {
    cashFlowDetailItems.value = list
}

/**
 * Only this reader is internal, so other files in the module can read the manual entries while
 * every other helper here stays private to this file.
 */
internal fun getManualValues(manualValues: MutableState<Map<String, String>>): Map<String, String> {
    return manualValues.value
}

/**
 * The state holds a read-only Map, so updates arrive only as a whole map passed here, and readers
 * of the state see it on their next recomposition.
 */
private fun setManualValues(manualValues: MutableState<Map<String, String>>, map: Map<String, String>) {
    manualValues.value = map
}
