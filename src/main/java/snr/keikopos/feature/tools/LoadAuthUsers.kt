/*
 * Collects the users whose access level grants the "Setting" permission and opens an
 * authentication dialog for them. Users and access rights come from the two repositories. The
 * result goes into the caller's Compose states, and the password input and error message are reset
 * before the dialog flag is set to true.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository

suspend fun loadAuthUsers(
        userRepository: UserRepository,
        hakAksesRepository: HakAksesRepository,
        authUsers: MutableState<List<UserEntity>>,
        selectedAuthUser: MutableState<UserEntity?>,
        authPasswordInput: MutableState<String>,
        authErrorMessage: MutableState<String?>,
        showAuthDialog: MutableState<Boolean>
) {
    val allUsers = userRepository.getAllUsers()
    val allHakAkses = hakAksesRepository.getAllHakAkses()

    // Only users whose level has access to Setting
    val authorizedLevels = allHakAkses.filter { it.hasPermission("Setting") }.map { it.level }

    // A user with a null level is compared as an empty string, so it matches only if some
    // access-rights row has an empty level.
    val filteredUsers = allUsers.filter { (it.level ?: "") in authorizedLevels }
    authUsers.value =
            filteredUsers.map {
                UserEntity(
                        id = it.id,
                        userId = it.userId,
                        userName = it.userName,
                        password = it.password,
                        level = it.level ?: "",
                        rowVersion = it.rowVersion,
                        isDeleted = it.isDeleted,
                        0
                )
            }
    // With no authorized users the selection is null, yet the dialog is still shown.
    selectedAuthUser.value = authUsers.value.firstOrNull()
    authPasswordInput.value = ""
    authErrorMessage.value = null
    showAuthDialog.value = true
}
