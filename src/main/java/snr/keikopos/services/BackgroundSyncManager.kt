package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.OfflineTransaction
import snr.keikopos.shared.repository.toJson

data class SyncResult(val success: Boolean, val message: String)

data class SyncStats(val success: Int = 0, val failed: Int = 0, val errorMessage: String? = null, val dismissed: Boolean = false)

/** Pushes queued transactions to the server of the operation mode and pulls its master data. */
class SyncService {
    private val syncing = MutableStateFlow(false)
    private val lock = Mutex()

    fun isSyncing(): StateFlow<Boolean> = syncing

    private fun serverUrl(): String? = SessionManager.getInstance().let { BaseUrl.forMode(it.operationMode, it.localServerIp) }

    private val tenant get() = SessionManager.getInstance().muEmail

    /**
     * Sends [transaction] to the server; true when the server took it. A refused or unreachable push marks the
     * row Failed (it stays queued); rows already Failed are retried only when [manualRequested].
     * In LOCAL_LAN while this program runs the Local Server, [transaction] is in the server's database
     * already: delivered.
     */
    suspend fun processTransaction(transaction: OfflineTransaction, manualRequested: Boolean): Boolean {
        // Reporting success here makes pushQueue drop the row from the queue without any HTTP
        // call.
        if (ServerManager.holdsOwnDocuments()) return true
        val url = serverUrl() ?: return false
        // The five-minute loop skips Failed rows, so a refused transaction is only resent when the
        // user asks.
        if (transaction.status == "Failed" && !manualRequested) return false
        // A timeout or unreachable server counts the same as a non-2xx answer: not taken.
        val ok = runCatching { HttpClientHelper.request("$url/sync/push", transaction.toJson().toString().toByteArray(), tenant).ok }.getOrDefault(false)
        if (!ok) RepositoryHelper.getSyncRepository().markFailed(transaction.id)
        return ok
    }

    /** Pushes the whole queue; what the server took leaves the queue. */
    suspend fun pushQueue(manualRequested: Boolean = false): SyncStats = run {
        val repo = RepositoryHelper.getSyncRepository()
        var success = 0
        var failed = 0
        // Only what the server took is deleted. For example, 3 queued and 1 refused gives success
        // 2, failed 1 and "1 transaksi belum diterima server".
        repo.allUnsyncedTransactions.forEach { transaction ->
            if (processTransaction(transaction, manualRequested)) {
                repo.deleteTransaction(transaction.id)
                success++
            } else failed++
        }
        SyncStats(success, failed, if (failed > 0) "$failed transaksi belum diterima server" else null)
    }

    /** Takes the server's master data over the local rows; rows the server lacks stay. */
    suspend fun pullMaster() {
        val url = serverUrl() ?: return
        // A network error and a non-2xx status both become exceptions; sync() catches them as the
        // master-data failure.
        val result = runCatching { HttpClientHelper.request("$url/sync/master", tenant = tenant) }.getOrElse { error("$url tidak menjawab") }
        check(result.ok) { "Server menjawab ${result.status}" }
        SyncHandlers.replaceMaster(DatabaseHelper.database, JSONObject(result.body))
    }

    /**
     * The mutex lets one sync run at a time, and a second trigger waits. The flag is cleared even
     * when block throws.
     */
    suspend fun <T> guarded(block: suspend () -> T): T = lock.withLock {
        syncing.value = true
        try { block() } finally { syncing.value = false }
    }
}

object BackgroundSyncManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val syncService = SyncService()
    private var loop: Job? = null
    private val stats = MutableStateFlow(SyncStats())
    private val lastResult = MutableStateFlow<SyncResult?>(null)

    val syncStats: StateFlow<SyncStats> get() = stats
    val lastSyncResult: StateFlow<SyncResult?> get() = lastResult

    fun getSyncService(): SyncService = syncService

    fun isSyncing(): StateFlow<Boolean> = syncService.isSyncing()

    fun resetSyncStatsDismissed() {
        stats.value = stats.value.copy(dismissed = false)
    }

    /** Pulls master data now; in STAND_ALONE the result says a server is needed. */
    fun triggerMasterSync(): Job = scope.launch { sync(push = false) }

    /** Pushes the queue (failed rows too), then pulls master data. */
    fun triggerImmediateSync(): Job = scope.launch { sync(push = true) }

    /** Takes a changed mode or server into use: syncs every five minutes while a server is set. */
    fun restart() {
        // The old loop is cancelled first so a mode change never leaves two periodic loops
        // running.
        loop?.cancel()
        loop = scope.launch {
            while (isActive) {
                // The delay comes first, so the first automatic sync runs five minutes after
                // restart, not at once.
                delay(5 * 60_000L)
                // With manualRequested false, Failed rows are skipped and a missing server sets no
                // message.
                sync(push = true, manualRequested = false)
            }
        }
    }

    private suspend fun sync(push: Boolean, manualRequested: Boolean = true) {
        val sm = SessionManager.getInstance()
        // This check comes before the lock, so STAND_ALONE returns without waiting on a running
        // sync.
        if (BaseUrl.forMode(sm.operationMode, sm.localServerIp) == null) {
            if (manualRequested) lastResult.value = SyncResult(false, "Sync Data butuh koneksi ke server")
            return
        }
        syncService.guarded {
            val pushed = if (push) syncService.pushQueue(manualRequested) else SyncStats()
            // A failed pull does not undo the push. It adds one failure and its message replaces
            // the push message. For example, 2 sent and a failed pull gives success 2, failed 1,
            // and a result that is not a success.
            val pulled = runCatching { syncService.pullMaster() }.exceptionOrNull()
            val result = pushed.copy(
                failed = pushed.failed + if (pulled != null) 1 else 0,
                errorMessage = pulled?.let { "Master data: ${it.message}" } ?: pushed.errorMessage
            )
            stats.value = result
            lastResult.value = SyncResult(result.failed == 0,
                result.errorMessage ?: "${result.success} transaksi terkirim, master data diperbarui")
        }
    }
}
