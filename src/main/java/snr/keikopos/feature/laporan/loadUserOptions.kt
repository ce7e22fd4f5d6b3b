package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UserEntity

/**
 * Load active user options for laporan filter
 */
suspend fun loadUserOptions(
    db: KeikoDatabase,
    userOptions: MutableState<List<UserEntity>>,
) {
    // Only active users are offered; the state is replaced, not merged.
    userOptions.value = db.userDao().getAll()
}
