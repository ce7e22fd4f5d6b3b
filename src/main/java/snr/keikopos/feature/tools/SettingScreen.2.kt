package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.db.entities.UserEntity

/**
 * The private get/set helpers receive the MutableState holder itself and read or write its value.
 * Compose readers of that state see each write.
 */
class SettingScreen : Screen {

    private fun setOcrBaseUrl(ocrBaseUrl: MutableState<String>, value: String) {
        ocrBaseUrl.value = value
    }

    private fun getShowOcrApiKey(showOcrApiKey: MutableState<Boolean>): Boolean {
        return showOcrApiKey.value
    }

    private fun setShowOcrApiKey(showOcrApiKey: MutableState<Boolean>, value: Boolean) {
        showOcrApiKey.value = value
    }

    private fun getIakStatusMsg(iakStatusMsg: MutableState<String>): String {
        return iakStatusMsg.value
    }

    private fun setIakStatusMsg(iakStatusMsg: MutableState<String>, value: String) {
        iakStatusMsg.value = value
    }

    private fun getIsIAKLoading(isIAKLoading: MutableState<Boolean>): Boolean {
        return isIAKLoading.value
    }

    private fun setIsIAKLoading(isIAKLoading: MutableState<Boolean>, value: Boolean) {
        isIAKLoading.value = value
    }

    private fun getIsIAKSaving(isIAKSaving: MutableState<Boolean>): Boolean {
        return isIAKSaving.value
    }

    private fun setIsIAKSaving(isIAKSaving: MutableState<Boolean>, value: Boolean) {
        isIAKSaving.value = value
    }

    private fun getShowDeleteIAKConfirm(showDeleteIAKConfirm: MutableState<Boolean>): Boolean {
        return showDeleteIAKConfirm.value
    }

    private fun setShowDeleteIAKConfirm(showDeleteIAKConfirm: MutableState<Boolean>, value: Boolean) {
        showDeleteIAKConfirm.value = value
    }

    // Strips number formatting; the last '.' or ',' is taken as the decimal separator.
    private fun unformatNumber(input: String?): String {
        // Null, empty or whitespace-only input returns "" rather than "0".
        if (input.isNullOrBlank()) return ""
        // Spaces are removed before the separators are located, so "1 234,5" is handled like
        // "1234,5".
        var clean = input.trim().replace(" ", "")
        val lastDot = clean.lastIndexOf('.')
        val lastComa = clean.lastIndexOf(',')
        val idxDesimal = maxOf(lastDot, lastComa)
        // With no '.' or ',' the whole string is read as an integer: "1 000" becomes "1000", and
        // "abc" becomes "".
        if (idxDesimal == -1) {
            return clean.filter { it.isDigit() }
        }
        // The separator is whichever of '.' or ',' appears last, so "Rp 1.234,50" and "1,234.50"
        // both give "1234.50", and the other mark is treated as grouping.
        val pemisahDesimal = if (lastDot > lastComa) '.' else ','
        val parts = clean.split(pemisahDesimal)
        // Both halves keep only digits, so currency prefixes, grouping marks and any sign are
        // dropped. For example, "Rp1.234" before the comma becomes "1234".
        val intPart = parts.getOrNull(0)?.filter { it.isDigit() } ?: ""
        val decPart = parts.getOrNull(1)?.filter { it.isDigit() } ?: ""
        // A trailing separator leaves an empty decimal part, so "10," returns "10" rather than
        // "10.". The output always uses '.' as the decimal mark.
        return if (decPart.isEmpty()) intPart else "$intPart.$decPart"
    }

    private fun getPulsaUpsell(pulsaUpsell: MutableState<String>): String {
        return pulsaUpsell.value
    }

    private fun setPulsaUpsell(pulsaUpsell: MutableState<String>, value: String) {
        pulsaUpsell.value = value
    }

    private fun getPostpaidUpsell(postpaidUpsell: MutableState<String>): String {
        return postpaidUpsell.value
    }

    private fun setPostpaidUpsell(postpaidUpsell: MutableState<String>, value: String) {
        postpaidUpsell.value = value
    }

    private fun getPlnUpsell(plnUpsell: MutableState<String>): String {
        return plnUpsell.value
    }

    private fun setPlnUpsell(plnUpsell: MutableState<String>, value: String) {
        plnUpsell.value = value
    }

    private fun getEtollUpsell(etollUpsell: MutableState<String>): String {
        return etollUpsell.value
    }

    private fun setEtollUpsell(etollUpsell: MutableState<String>, value: String) {
        etollUpsell.value = value
    }

    private fun getDataUpsell(dataUpsell: MutableState<String>): String {
        return dataUpsell.value
    }

    private fun setDataUpsell(dataUpsell: MutableState<String>, value: String) {
        dataUpsell.value = value
    }

    private fun getGameUpsell(gameUpsell: MutableState<String>): String {
        return gameUpsell.value
    }

    private fun setGameUpsell(gameUpsell: MutableState<String>, value: String) {
        gameUpsell.value = value
    }

    private fun getVoucherUpsell(voucherUpsell: MutableState<String>): String {
        return voucherUpsell.value
    }

    private fun setVoucherUpsell(voucherUpsell: MutableState<String>, value: String) {
        voucherUpsell.value = value
    }

    private fun getPgnUpsell(pgnUpsell: MutableState<String>): String {
        return pgnUpsell.value
    }

    private fun setPgnUpsell(pgnUpsell: MutableState<String>, value: String) {
        pgnUpsell.value = value
    }

    private fun getEmeteraiUpsell(emeteraiUpsell: MutableState<String>): String {
        return emeteraiUpsell.value
    }

    private fun setEmeteraiUpsell(emeteraiUpsell: MutableState<String>, value: String) {
        emeteraiUpsell.value = value
    }

    private fun getOtherUpsell(otherUpsell: MutableState<String>): String {
        return otherUpsell.value
    }

    private fun setOtherUpsell(otherUpsell: MutableState<String>, value: String) {
        otherUpsell.value = value
    }

    private fun getIsSaving(isSaving: MutableState<Boolean>): Boolean {
        return isSaving.value
    }

    private fun setIsSaving(isSaving: MutableState<Boolean>, value: Boolean) {
        isSaving.value = value
    }

    private fun getOperationMode(operationMode: MutableState<String>): String {
        return operationMode.value
    }

    private fun setOperationMode(operationMode: MutableState<String>, value: String) {
        operationMode.value = value
    }

    private fun getLocalServerIp(localServerIp: MutableState<String>): String {
        return localServerIp.value
    }

    private fun setLocalServerIp(localServerIp: MutableState<String>, value: String) {
        localServerIp.value = value
    }

    private fun getCloudServerUrl(cloudServerUrl: MutableState<String>): String {
        return cloudServerUrl.value
    }

    private fun setCloudServerUrl(cloudServerUrl: MutableState<String>, value: String) {
        cloudServerUrl.value = value
    }

    private fun getDeviceId(deviceId: MutableState<String>): String {
        return deviceId.value
    }

    private fun setDeviceId(deviceId: MutableState<String>, value: String) {
        deviceId.value = value
    }

    private fun getShowAuthDialog(showAuthDialog: MutableState<Boolean>): Boolean {
        return showAuthDialog.value
    }

    private fun setShowAuthDialog(showAuthDialog: MutableState<Boolean>, value: Boolean) {
        showAuthDialog.value = value
    }

    private fun getAuthUsers(authUsers: MutableState<List<UserEntity>>): List<UserEntity> {
        return authUsers.value
    }

    private fun setAuthUsers(authUsers: MutableState<List<UserEntity>>, value: List<UserEntity>) {
        authUsers.value = value
    }

    private fun getSelectedAuthUser(selectedAuthUser: MutableState<UserEntity?>): UserEntity? {
        return selectedAuthUser.value
    }

    private fun setSelectedAuthUser(selectedAuthUser: MutableState<UserEntity?>, value: UserEntity?) {
        selectedAuthUser.value = value
    }

    private fun getAuthPasswordInput(authPasswordInput: MutableState<String>): String {
        return authPasswordInput.value
    }

    private fun setAuthPasswordInput(authPasswordInput: MutableState<String>, value: String) {
        authPasswordInput.value = value
    }

    private fun getAuthErrorMessage(authErrorMessage: MutableState<String>): String {
        return authErrorMessage.value
    }

    private fun setAuthErrorMessage(authErrorMessage: MutableState<String>, value: String) {
        authErrorMessage.value = value
    }
}
