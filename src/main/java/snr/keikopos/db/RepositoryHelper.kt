package snr.keikopos.db

import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.PerusahaanRepository
import snr.keikopos.shared.repository.UserRepository

/** Where the program gets its repositories over the local database. */
object RepositoryHelper {
    fun getUserRepository() = UserRepository(DatabaseHelper.database.userDao())
    fun getHakAksesRepository() = HakAksesRepository(DatabaseHelper.database.hakAksesDao())
    fun getPerusahaanRepository() = PerusahaanRepository(DatabaseHelper.database.perusahaanDao())
}
