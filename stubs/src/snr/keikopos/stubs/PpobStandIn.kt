package snr.keikopos.stubs

// Stand-in for the PPOB provider (IAK / Mopul: prepaid top-ups and postpaid bills), served by the
// stand-in server under /ppob/. It keeps its own account, products, known customer numbers, bills
// and orders in StandInServer.dataDir/ppob/data.json (made from the lists below on first use),
// appends every request to ppob/requests.log, and answers price list, top-up, inquiry, payment and
// status from that data. A wrong sign (user + API key) or an unknown customer number is refused
// with the provider's message. Bills marked "pending" are paid as PENDING and settle at the first
// status check.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.time.LocalDateTime

object PpobStandIn {
    const val USERNAME = "081200001111"
    const val API_KEY = "standin-ppob-key"

    private val dir get() = File(StandInServer.dataDir, "ppob").apply { mkdirs() }
    private val dataFile get() = File(dir, "data.json")
    val requestLog get() = File(dir, "requests.log")

    private fun product(code: String, nama: String, type: String, category: String, price: Int) =
        mapOf("code" to code, "description" to nama, "type" to type, "category" to category, "price" to price)

    private fun bill(name: String, period: String, nominal: Int, admin: Int, pending: Boolean = false) =
        mapOf("name" to name, "period" to period, "nominal" to nominal, "admin" to admin, "pending" to pending, "paid" to false)

    private fun seed() = JSONObject(
        mapOf(
            "accounts" to mapOf(USERNAME to API_KEY),
            "products" to listOf(
                product("htelkomsel5000", "Telkomsel 5.000", "prepaid", "pulsa", 5450),
                product("htelkomsel10000", "Telkomsel 10.000", "prepaid", "pulsa", 10200),
                product("xld25000", "XL 25.000", "prepaid", "pulsa", 24900),
                product("tseldata1gb", "Telkomsel Data 1 GB", "prepaid", "data", 15000),
                product("hpln20000", "Token PLN 20.000", "prepaid", "pln", 20500),
                product("mandiriemoney50", "Mandiri e-Money 50.000", "prepaid", "etoll", 51000),
                product("ml86", "Mobile Legends 86 Diamond", "prepaid", "game", 21000),
                product("googleplay20", "Google Play 20.000", "prepaid", "voucher", 20300),
                product("emeterai10", "e-Meterai 10.000", "prepaid", "emeterai", 10500),
                product("plnpostpaid", "PLN Pascabayar", "postpaid", "pln", 0),
                product("bpjs", "BPJS Kesehatan", "postpaid", "bpjs", 0),
                product("pdamkotabdg", "PDAM Kota Bandung", "postpaid", "pdam", 0),
                product("pgn", "PGN Gas", "postpaid", "pgn", 0)
            ),
            "numbers" to listOf("081234567890", "085700002222", "087800003333", "32123456789", "6032000011112222", "1234567"),
            "bills" to mapOf(
                "plnpostpaid:512345678901" to bill("BUDI SANTOSO", "202611", 250000, 3000),
                "bpjs:8888801234567890" to bill("SITI AMINAH", "202612", 150000, 2500, pending = true),
                "pdamkotabdg:0011223344" to bill("AHMAD YANI", "202611", 87500, 2500),
                "pgn:0400112233" to bill("RINA WATI", "202611", 120000, 2500)
            ),
            "orders" to emptyMap<String, Any>()
        )
    )

    private fun load() = if (dataFile.exists()) JSONObject(dataFile.readText()) else seed().also { save(it) }
    private fun save(data: JSONObject) = dataFile.writeText(data.toString(2))

    fun md5(text: String): String = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private class Refusal(val status: Int, message: String) : Exception(message)

    val routes: Map<String, HttpHandler> = mapOf("/ppob/" to HttpHandler { ex -> synchronized(this) { handle(ex) } })

    private fun handle(ex: HttpExchange) {
        val text = ex.requestBody.readBytes().decodeToString()
        requestLog.appendText("${LocalDateTime.now().withNano(0)} ${ex.requestURI.path} $text\n")
        val answer = try {
            JSONObject().put("data", answer(ex.requestURI.path.removePrefix("/ppob/"), runCatching { JSONObject(text) }.getOrDefault(JSONObject())))
        } catch (e: Refusal) {
            return ex.reply(e.status, JSONObject().put("message", e.message).toString())
        }
        ex.reply(200, answer.toString())
    }

    private fun answer(path: String, req: JSONObject): Any {
        val data = load()
        val user = req.optString("username")
        val ref = req.optString("refId")
        val key = data.getJSONObject("accounts").optString(user, "")
        if (key.isEmpty() || req.optString("sign") != md5(user + key + ref)) throw Refusal(401, "Sign atau API key salah")
        val orders = data.getJSONObject("orders")
        val products = data.getJSONArray("products").map { it as JSONObject }
        val nomor = req.optString("customerId")
        val order = { orders.optJSONObject(ref) ?: throw Refusal(404, "Transaksi $ref tidak ditemukan") }
        val result: JSONObject = when (path) {
            "pricelist" -> return JSONArray(products.filter { it.getString("type") == req.optString("type", "prepaid") })
            "topup" -> {
                if (orders.has(ref)) throw Refusal(400, "Ref ID $ref sudah dipakai")
                val p = products.find { it.getString("code") == req.optString("productCode") && it.getString("type") == "prepaid" }
                    ?: throw Refusal(400, "Produk tidak ditemukan")
                if (nomor !in data.getJSONArray("numbers").map { it.toString() }) throw Refusal(400, "Nomor pelanggan $nomor tidak dikenal")
                JSONObject().put("refId", ref).put("productCode", p.getString("code")).put("customerId", nomor)
                    .put("price", p.getInt("price")).put("status", "SUCCESS").put("sn", "SN" + md5(ref).take(12).uppercase())
                    .also { orders.put(ref, it) }
            }
            "inquiry" -> {
                val code = req.optString("productCode")
                val b = data.getJSONObject("bills").optJSONObject("$code:$nomor") ?: throw Refusal(400, "Nomor pelanggan $nomor tidak ditemukan")
                if (b.getBoolean("paid")) throw Refusal(400, "Tagihan $nomor sudah lunas")
                JSONObject().put("refId", ref).put("productCode", code).put("customerId", nomor).put("name", b.getString("name"))
                    .put("period", b.getString("period")).put("nominal", b.getInt("nominal")).put("admin", b.getInt("admin"))
                    .put("price", b.getInt("nominal") + b.getInt("admin")).put("status", "INQUIRY")
                    .also { orders.put(ref, it) }
            }
            "pay" -> order().also {
                if (it.getString("status") != "INQUIRY") throw Refusal(400, "Tagihan $ref sudah dibayar")
                val b = data.getJSONObject("bills").getJSONObject(it.getString("productCode") + ":" + it.getString("customerId"))
                b.put("paid", true)
                it.put("status", if (b.getBoolean("pending")) "PENDING" else "SUCCESS").put("sn", "SN" + md5(ref).take(12).uppercase())
            }
            "status" -> order().also { if (it.getString("status") == "PENDING") it.put("status", "SUCCESS") }
            else -> throw Refusal(404, "Perintah $path tidak dikenal")
        }
        save(data)
        return result
    }
}
