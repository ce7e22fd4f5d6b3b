package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.channels.Channel
import org.json.JSONArray
import org.json.JSONObject
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.transaksi.penjualan.ui.MopulItem
import snr.keikopos.services.HttpClientHelper
import java.security.MessageDigest
import java.util.UUID
import java.util.WeakHashMap
import kotlin.math.ceil

/** The provider's refusal or failure, with its message. */
class PpobException(message: String) : Exception(message)

/**
 * Prepaid and postpaid payments through the PPOB provider (IAK / Mopul): price list, top-up,
 * bill inquiry, payment and status. Selling prices carry the category's upsell margin (percent)
 * from Settings' IAK tab. Used by the sale screen's Mopul modals and by [PPOBScreen].
 */
class Mopul(private val session: SessionManager = SessionManager.getInstance()) {
    /**
     * A system property overrides the session setting. A blank setting falls back to port 9090 on
     * this machine. The trailing slash is dropped so paths join with one.
     */
    private val url: String
        get() = (System.getProperty("keikopos.ppob.url") ?: session.ppobServerUrl.ifBlank { "http://127.0.0.1:9090" }).trimEnd('/')

    private suspend fun call(path: String, refId: String, vararg fields: Pair<String, Any?>): Any {
        val user = session.iakPhone.orEmpty()
        // The sign is lowercase hex MD5 of user, API key and refId, two digits per byte.
        val sign = MessageDigest.getInstance("MD5").digest((user + session.iakApiKey.orEmpty() + refId).toByteArray())
            .joinToString("") { "%02x".format(it) }
        // Map plus: a field with the same key as a base entry replaces it.
        val body = JSONObject(mapOf("username" to user, "refId" to refId, "sign" to sign) + fields)
        // Any transport failure becomes a PpobException, the only type the screen reports.
        val res = try {
            HttpClientHelper.request("$url/ppob/$path", body.toString().toByteArray())
        } catch (e: Exception) {
            throw PpobException("Server PPOB tidak dapat dihubungi ($url)")
        }
        // A body that is not JSON reads as an empty object, so the status-code message is used.
        val json = runCatching { JSONObject(res.body) }.getOrDefault(JSONObject())
        if (!res.ok) throw PpobException(json.optString("message").ifBlank { "PPOB gagal (${res.status})" })
        return json.get("data")
    }

    /** The margin in percent for a [tipe] ([PRABAYAR] / [PASCABAYAR]) and [kategori]. */
    fun upsell(tipe: String, kategori: String): Double = with(session) {
        // pln and pgn keep their own margin for both types. Every other postpaid category shares
        // postpaidUpsell. Comma decimals are accepted, and a missing or unreadable value gives 0.
        when (kategori) {
            "pln" -> plnUpsell
            "pgn" -> pgnUpsell
            else -> if (tipe == PASCABAYAR) postpaidUpsell else when (kategori) {
                "pulsa" -> pulsaUpsell
                "data" -> dataUpsell
                "etoll" -> etollUpsell
                "game" -> gameUpsell
                "voucher" -> voucherUpsell
                "emeterai" -> emeteraiUpsell
                else -> otherUpsell
            }
        }
    }?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

    /**
     * Rounded up to whole units. Example: modal 9999 at 1% gives 10098.99, so 10099; modal 10000
     * at 2.5% gives 10250.
     */
    private fun hargaJual(modal: Double, tipe: String, kategori: String) = ceil(modal * (100 + upsell(tipe, kategori)) / 100)

    /** The provider's products of [tipe], in [kategori] (blank: all), for customer [nomor]. */
    suspend fun daftar(tipe: String, kategori: String = "", nomor: String = ""): List<MopulItem> =
        (call("pricelist", "pl", "type" to tipe) as JSONArray).map { it as JSONObject }
            .filter { kategori.isBlank() || it.optString("category") == kategori }
            .map {
                val modal = it.optDouble("price", 0.0)
                MopulItem(
                    kode = it.getString("code"), nama = it.optString("description"), harga = hargaJual(modal, tipe, it.optString("category")),
                    tipe = tipe, kategori = it.optString("category"), nomor = nomor, hargaModal = modal
                )
            }

    private fun hasil(item: MopulItem, d: JSONObject): MopulItem {
        // Only FAILED throws. Any other status, pending included, is returned for a later status
        // check.
        if (d.optString("status") == "FAILED") throw PpobException(d.optString("message").ifBlank { "Transaksi ${item.refId} gagal" })
        // Fields absent from the reply keep the item's values. The selling price is recomputed
        // from the returned modal.
        val modal = d.optDouble("price", item.hargaModal)
        return item.copy(
            hargaModal = modal, harga = hargaJual(modal, item.tipe, item.kategori), status = d.optString("status"),
            sn = d.optString("sn", item.sn), namaPelanggan = d.optString("name", item.namaPelanggan),
            periode = d.optString("period", item.periode), tagihan = d.optDouble("nominal", item.tagihan), admin = d.optDouble("admin", item.admin)
        )
    }

    /**
     * "KP" plus 14 uppercase hex digits: 16 characters.
     */
    private fun refId() = "KP" + UUID.randomUUID().toString().replace("-", "").take(14).uppercase()

    /** Buys a prepaid [item] for its customer number. */
    suspend fun beli(item: MopulItem): MopulItem {
        val ref = refId()
        // Each purchase and each inquiry gets a fresh refId.
        return hasil(item.copy(refId = ref), call("topup", ref, "customerId" to item.nomor, "productCode" to item.kode) as JSONObject)
    }

    /** The bill of a postpaid [item] for its customer number. */
    suspend fun cekTagihan(item: MopulItem): MopulItem {
        val ref = refId()
        return hasil(item.copy(refId = ref), call("inquiry", ref, "customerId" to item.nomor, "productCode" to item.kode) as JSONObject)
    }

    /** Pays the bill asked by [cekTagihan]. */
    suspend fun bayar(item: MopulItem): MopulItem = hasil(item, call("pay", item.refId) as JSONObject)

    /**
     * Asks about the refId the item already carries.
     */
    suspend fun cekStatus(item: MopulItem): MopulItem = hasil(item, call("status", item.refId) as JSONObject)

    companion object {
        const val PRABAYAR = "prepaid"
        const val PASCABAYAR = "postpaid"
        const val SUKSES = "SUCCESS"

        // Weak keys: a navigator's channel goes once the navigator is collected. The map is not
        // thread-safe, hence the lock.
        private val terbayar = WeakHashMap<Any, Channel<MopulItem>>()

        /** Paid items of the [PPOBScreen] pushed on [navigator]; the sale screen on that navigator takes them as sale lines. */
        fun terbayar(navigator: Any?): Channel<MopulItem> =
            synchronized(terbayar) { terbayar.getOrPut(navigator ?: this) { Channel(Channel.UNLIMITED) } }
    }
}
