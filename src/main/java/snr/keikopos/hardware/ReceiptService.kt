/*
 * Builds the plain-text receipt of one sale and sends it as bytes to the session's printer.
 * buildText lays out the header, item lines and totals to a character width from layout. print
 * adds the paper feed and the optional cut and drawer sequences before sending. Any printing
 * failure is reported as false rather than thrown.
 */
package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.ReceiptFormat

/** What a sale receipt says, and its printing on this device's receipt printer and cash drawer. */
class ReceiptService(private val printerManager: PrinterManager = getPrinterManager(), private val biaya: List<Pair<String, Double>> = emptyList()) {

    /** Characters per line and item-name width of a receipt format (POS by the paper width). */
    fun layout(format: ReceiptFormat, printerWidth: String, settings: AppSettingService = AppSettingService()): Pair<Int, Int> = when (format) {
        // Only a width of exactly "80" gives 48 columns; any other string, including "58", gives
        // 32. POS uses the same value for line width and name width.
        ReceiptFormat.POS -> if (printerWidth == "80") 48 to 48 else 32 to 32
        ReceiptFormat.MEDIUM -> settings.mediumCpl to settings.mediumLenNama
        ReceiptFormat.WARTEL -> settings.wartelCpl to settings.wartelLenNama
    }

    /**
     * Builds the receipt line by line into one StringBuilder through the local helpers center and
     * row, which both depend on the cpl worked out from layout.
     */
    fun buildText(
        head: JualHeadModel,
        lines: List<JualDetailModel>,
        perusahaan: PerusahaanEntity?,
        format: ReceiptFormat = ReceiptFormat.POS,
        printerWidth: String = "58"
    ): String {
        // A fresh settings object is read on each call, and layout, the credit title and the promo
        // text all come from it.
        val settings = AppSettingService()
        val (cpl, lenNama) = layout(format, printerWidth, settings)
        val sb = StringBuilder()
        // Text is cut to cpl, then left-padded to (cpl + length) / 2; e.g. cpl 32 and a 12-char
        // text give padStart(22), so 10 leading spaces and no trailing ones.
        fun center(text: String) = sb.append(text.take(cpl).padStart((cpl + text.take(cpl).length) / 2)).append('\n')
        // Left is cut so that at least one space stays before the right part, and padded so that
        // right ends at column cpl; e.g. cpl 32 and a 6-char right allow 25 left chars padded to
        // 26.
        fun row(left: String, right: String) = sb.append(left.take(cpl - right.length - 1).padEnd(cpl - right.length)).append(right).append('\n')
        val rule = "-".repeat(cpl)
        // The company name, address and phone are centred in that order, and blank ones are
        // skipped; with no company record the header is left out.
        perusahaan?.let { p -> listOf(p.nama, p.alamat, p.telepon).filter { it.isNotBlank() }.forEach(::center) }
        // Only a credit sale gets a title; a blank setting falls back to the built-in text.
        if (head.kredit > 0) center(settings.kreditNotaTitle.ifBlank { "NOTA PENJUALAN KREDIT" })
        sb.append(rule).append('\n')
        row("No", head.noTrx)
        row("Tanggal", head.tanggal)
        // Cashier and customer rows print only when those fields are non-null.
        head.userName?.let { row("Kasir", it) }
        head.namaCustomer?.let { row("Customer", it) }
        sb.append(rule).append('\n')
        lines.forEach { d ->
            val qty = "${formatNumber(d.qty)} ${d.satuan.orEmpty()}".trim() + " x " + formatCurrency(d.harga)
            // A line with no name shows its code, or nothing when both are null.
            val nama = d.namaBarang ?: d.kodeBarang.orEmpty()
            // A PPOB line's serial number / token is never cut: where the name is too long it prints whole on the next line.
            val sn = nama.substringAfter(" SN ", "").takeIf { it.isNotEmpty() && nama.length > lenNama }
            val judul = if (sn != null) nama.substringBefore(" SN ") else nama
            // POS puts the name on its own line and an indented quantity row below it. Other
            // formats put the padded name, quantity and subtotal on one row, with the SN after
            // that row.
            if (format == ReceiptFormat.POS) {
                sb.append(judul.take(lenNama)).append('\n')
                sn?.let { sb.append("SN ").append(it).append('\n') }
                row("  $qty", formatCurrency(d.subTotal))
            } else {
                row(judul.take(lenNama).padEnd(lenNama) + " " + qty, formatCurrency(d.subTotal))
                sn?.let { sb.append("SN ").append(it).append('\n') }
            }
            // A line discount shows as a negative row under its line; zero is skipped.
            if (d.diskon != 0.0) row("  Diskon", "-" + formatCurrency(d.diskon))
        }
        sb.append(rule).append('\n')
        row("Subtotal", formatCurrency(head.total))
        if (head.diskon != 0.0) row("Diskon", "-" + formatCurrency(head.diskon))
        // Extra charges come from the constructor in their given order; zero-valued ones are
        // skipped.
        biaya.filter { it.second != 0.0 }.forEach { (nama, nilai) -> row(nama, formatCurrency(nilai)) }
        if (head.ppn != 0.0) row("PPN", formatCurrency(head.ppn))
        row("Total", formatCurrency(head.grandTotal))
        if ((head.tunai ?: 0.0) != 0.0) row("Tunai", formatCurrency(head.tunai))
        // The label is "Kartu" plus the bank name, trimmed to just "Kartu" when there is no bank.
        if ((head.nonTunai ?: 0.0) != 0.0) row("Kartu ${head.bank.orEmpty()}".trim(), formatCurrency(head.nonTunai))
        // The change row is always printed, even when it is zero.
        row("Kembali", formatCurrency(head.kembali))
        if (head.kredit > 0) row("Kredit", formatCurrency(head.kredit))
        sb.append(rule).append('\n')
        // Each non-blank line of the promo setting is centred on its own line before the closing
        // thanks.
        settings.promoText.lines().filter { it.isNotBlank() }.forEach(::center)
        center("Terima Kasih")
        return sb.toString()
    }

    /** Prints the receipt on the chosen receipt printer; the drawer opens and the paper is cut as set. */
    fun print(head: JualHeadModel, lines: List<JualDetailModel>, sessionManager: SessionManager): Boolean {
        // A blank printer name returns false before any text is built.
        val printer = sessionManager.printerName.ifBlank { return false }
        val text = buildText(head, lines, sessionManager.currentPerusahaan, sessionManager.printerFormat, sessionManager.printerWidth)
        // Three newlines feed the paper past the last text line before any cut.
        var bytes = text.toByteArray(Charsets.UTF_8) + "\n\n\n".toByteArray()
        // The cut bytes go after the feed, and the drawer bytes after the cut, in that order
        // within one print job.
        if (sessionManager.printerSupportAutocut) bytes += CUT
        if (sessionManager.supportCashDrawer) bytes += DRAWER
        // Any exception from the printer lookup or the print job becomes false, so callers only
        // see success or failure.
        return runCatching { printerManager.print(printer, bytes) }.isSuccess
    }

    /**
     * Sends only the drawer bytes, with no text, feed or cut; it returns false for a blank printer
     * name or a failed job.
     */
    fun openCashDrawer(sessionManager: SessionManager): Boolean {
        val printer = sessionManager.printerName.ifBlank { return false }
        return runCatching { printerManager.print(printer, DRAWER) }.isSuccess
    }

    /**
     * Fixed byte sequences shared by print and openCashDrawer.
     */
    private companion object {
        val CUT = byteArrayOf(0x1D, 0x56, 0x01)
        val DRAWER = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())
    }
}
