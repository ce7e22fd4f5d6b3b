/*
 * Thin repositories that move DAO calls onto the IO dispatcher, plus a switcher that fetches them
 * anew on each property read.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.UserEntity

class UserRepository(private val dao: UserDao) {
    /** The user with this name and password, or null. */
    suspend fun login(userName: String, password: String): UserEntity? = withContext(Dispatchers.IO) {
        // Returns null both when the name is unknown and when the stored password differs, so
        // callers cannot tell the two cases apart.
        dao.findByUserName(userName)?.takeIf { it.password == password }
    }

    suspend fun getAllUsers() = withContext(Dispatchers.IO) { dao.getAll() }
}

class HakAksesRepository(private val dao: HakAksesDao) {
    suspend fun getByLevel(level: String) = withContext(Dispatchers.IO) { dao.getByLevel(level) }

    suspend fun getAllHakAkses() = withContext(Dispatchers.IO) { dao.getAll() }
}

class PerusahaanRepository(private val dao: PerusahaanDao) {
    suspend fun getPerusahaan() = withContext(Dispatchers.IO) { dao.get() }
}

/** Hands the screens the repositories of the current operation mode. */
class RepositorySwitcher {
    /**
     * These are getters, not fields: each read asks RepositoryHelper again, so nothing is cached
     * here.
     */
    val userRepository: UserRepository get() = RepositoryHelper.getUserRepository()
    val hakAksesRepository: HakAksesRepository get() = RepositoryHelper.getHakAksesRepository()
    val perusahaanRepository: PerusahaanRepository get() = RepositoryHelper.getPerusahaanRepository()
    /**
     * Creating a new PenjualanRepository on each read is cheap, since it keeps no state and looks
     * up DatabaseHelper.database at every call.
     */
    val penjualanRepository: PenjualanRepository get() = PenjualanRepository()
}
