package snr.keikopos.db

import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.shared.repository.BoundedDeviceRepository
import snr.keikopos.shared.repository.DashboardRepository
import snr.keikopos.shared.repository.PenjualanRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.SyncRepository
import snr.keikopos.shared.repository.PerusahaanRepository
import snr.keikopos.shared.repository.UserRepository

/** Where the program gets its repositories over the local database. */
object RepositoryHelper {
    /**
     * Each call builds a fresh repository over the shared database; nothing is cached here.
     */
    fun getUserRepository() = UserRepository(DatabaseHelper.database.userDao())
    fun getHakAksesRepository() = HakAksesRepository(DatabaseHelper.database.hakAksesDao())
    fun getPerusahaanRepository() = PerusahaanRepository(DatabaseHelper.database.perusahaanDao())

    // Settings, bound devices, the cloud account, the push queue
    fun getLokasiRepository() = LokasiRepository(DatabaseHelper.database)
    /**
     * Getters, not stored values: every read makes a new instance.
     */
    val boundedDeviceRepository get() = BoundedDeviceRepository(DatabaseHelper.database)
    val authRepository get() = AuthRepository()
    /**
     * The same queue nextNoTrx fills at the end of a document's transaction.
     */
    fun getSyncRepository() = SyncRepository(DatabaseHelper.database)

    // What Home reads
    fun getJualRepository() = PenjualanRepository()
    fun getDashboardRepository() = DashboardRepository(DatabaseHelper.database)

    /** Takes a changed operation mode or server address into use. */
    fun resetSwitcher() = BackgroundSyncManager.restart()
}
