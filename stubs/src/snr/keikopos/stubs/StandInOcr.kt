package snr.keikopos.stubs

// Stand-in for the AI/OCR invoice reader (an outside server). It takes a PLAIN TEXT invoice (no
// PDF or image): every line holding code, name, qty and price, separated by "|", ";", a tab or
// two spaces, becomes one answer line "kode<TAB>nama<TAB>qty<TAB>harga"; other lines (headers,
// totals) are skipped. Requests are logged in dataDir.

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File

object StandInOcr : HttpHandler {
    private val separator = Regex("""\s*[|;\t]\s*|\s{2,}""")

    fun read(text: String): List<String> = text.lines().mapNotNull { line ->
        val cols = line.trim().split(separator).filter { it.isNotBlank() }
        val qty = cols.getOrNull(2)?.replace(',', '.')?.toDoubleOrNull()
        val harga = cols.getOrNull(3)?.replace(Regex("[.,](?=\\d{3}\\b)"), "")?.replace(',', '.')?.toDoubleOrNull()
        if (qty == null || harga == null) null else listOf(cols[0], cols[1], qty, harga).joinToString("\t")
    }

    override fun handle(exchange: HttpExchange) {
        val tenant = exchange.requestHeaders.getFirst("X-Tenant") ?: ""
        val body = exchange.requestBody.readBytes().decodeToString()
        File(StandInServer.dataDir, "ocr-requests.log").appendText("${exchange.requestURI.path} tenant=$tenant bytes=${body.length}\n")
        exchange.reply(200, read(body).joinToString("\n"), "text/tab-separated-values")
    }
}
